// Stand-in for Firebase Auth's signed-in user (a sign-in service that no registry serves): its
// provider config and the reCAPTCHA tokens that it issues, each made from the action and a count.
package authinternal

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction

class FirebaseUserImpl(
    @JvmField val providerConfig: Any?,
) {
    @JvmField val lock = Any()

    private var issued = 0
    private var token: String? = null

    // Gives the last token again unless a refresh is forced.
    fun requestToken(
        password: String?,
        forceRefresh: Boolean,
        action: RecaptchaAction?,
    ): Task<Any?> =
        synchronized(lock) {
            if (forceRefresh || token == null) token = "${action?.action}-${++issued}"
            Tasks.forResult(token)
        }
}
