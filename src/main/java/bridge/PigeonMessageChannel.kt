/*
 * Serves as either a Task continuation or a message channel, chosen by the constructor used. As a
 * continuation it passes successful tasks through and, after a failure, asks a user for a token
 * and chains continuation onto that request. As a channel, setMessageHandler binds a handler under
 * name on messenger, decoding each message and encoding each reply with codec. Each role reads
 * only its own fields, which the other constructors leave unset.
 */
package bridge

import authflow.AuthContinuation
import authinternal.FirebaseUserImpl
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import messaging.MessageTransport
import query.QueryArguments

// Kinds 1 and 2 retry a failed sign-in request with a reCAPTCHA token: kind 2 for the user it was
// made with, kind 1 for the current user of `auth`. Kind 6 is a named message channel.
class PigeonMessageChannel private constructor(
    @JvmField val kind: Int,
) : Continuation<Any?, Task<Any?>> {
    @JvmField var action: RecaptchaAction? = null

    @JvmField var auth: FirebaseAuth? = null

    @JvmField var password: String? = null

    @JvmField var continuation: AuthContinuation? = null

    private var forceRefresh = false
    private var user: FirebaseUserImpl? = null
    private var name = ""
    private var messenger: MessageTransport? = null
    private var codec: QueryArguments? = null

    /**
     * forceRefresh is later passed to requestToken when a failed task is retried.
     */
    constructor(kind: Int, forceRefresh: Boolean) : this(kind) {
        this.forceRefresh = forceRefresh
    }

    // The first token was the user's cached one, so the retry forces a fresh token.
    constructor(
        password: String?,
        user: FirebaseUserImpl,
        action: RecaptchaAction?,
        continuation: AuthContinuation,
        kind: Int,
    ) : this(kind) {
        this.password = password
        this.user = user
        this.action = action
        this.continuation = continuation
        this.forceRefresh = true
    }

    constructor(
        kind: Int,
        name: String,
        messenger: MessageTransport,
        codec: QueryArguments,
        taskQueue: Any?,
    ) : this(kind) {
        this.name = name
        this.messenger = messenger
        this.codec = codec
    }

    override fun then(task: Task<Any?>): Task<Any?> {
        // A successful task is returned unchanged, so no token is requested.
        if (task.isSuccessful) return task
        // With no user to ask for a token, the failure stands.
        val tokenUser = user ?: auth?.getCurrentUser() ?: return task
        // user, when set, wins over auth's current user; continuation must have been set, or this
        // throws.
        return tokenUser.requestToken(password, forceRefresh, action).continueWithTask(continuation!!)
    }

    fun interface MessageHandler {
        fun onMessage(
            message: Any?,
            reply: (Any?) -> Unit,
        )
    }

    /**
     * A null handler clears the channel on the messenger.
     */
    fun setMessageHandler(handler: MessageHandler?) {
        val codec = codec!!
        messenger!!.setMessageHandler(
            name,
            handler?.let {
                { message, reply -> it.onMessage(codec.decodeMessage(message)) { result -> reply(codec.encodeMessage(result)) } }
            },
        )
    }
}
