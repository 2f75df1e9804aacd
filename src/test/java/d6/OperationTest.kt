/*
 * Runs a ChannelHelper subclass under Robolectric. Operation supplies parameters from a map,
 * records what reaches its delegate, and fails any request without a token or with the one it
 * rejects. The tests check how the parameters are read and, through continueWithRecaptcha, when a
 * request is retried with a token: with an enforcing user's token, again with a fresh one after a
 * rejection, for other users too, and never without a user.
 */
package d6

import android.os.Looper
import android.view.View
import authinternal.FirebaseUserImpl
import com.google.android.gms.internal.firebase_auth_api.zzahk
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import result.ResultCallback

@RunWith(RobolectricTestRunner::class)
class OperationTest {
    // The caller's operation: parameters from a map, a delegate that records, and a request that
    // fails without a token or with the rejected one.
    private class Operation(
        queryType: Int,
        private val parameters: Map<String, Any?> = emptyMap(),
    ) : ChannelHelper(queryType) {
        val reports = ArrayList<Any?>()
        var rejectedToken: String? = null

        override fun getDelegate() =
            object : ResultCallback {
                override fun success(result: Any?) {
                    reports.add(result)
                }

                override fun error(details: Any?, message: String?) {
                    reports.add("$message: $details")
                }
            }

        override fun getStatement() = "query"

        override fun getParameter(key: String) = parameters[key]

        override fun isAllowed() = true

        override fun isAvailable() = true

        override fun getViewById(id: Int): View? = null

        override fun fetchToken(receipt: String?): Task<Any?> =
            if (receipt == null || receipt == rejectedToken) {
                Tasks.forException(IllegalStateException("token needed"))
            } else {
                Tasks.forResult("signed in with $receipt")
            }
    }

    private fun signIn(operation: Operation, user: FirebaseUserImpl?): Task<*> {
        val task = operation.continueWithRecaptcha(FirebaseAuth(user), "secret", RecaptchaAction("LOGIN"))
        // Idling the main looper runs the queued task continuations before the result is read.
        shadowOf(Looper.getMainLooper()).idle()
        return task
    }

    private fun enforcingUser() = FirebaseUserImpl(zzahk("EMAIL_PASSWORD_PROVIDER"))

    @Test
    fun operationReadsItsCallAndReportsToItsDelegate() {
        val operation = Operation(21, mapOf("sql" to "SELECT ?", "arguments" to listOf(1), "noResult" to true))
        assertTrue(operation.hasNoResult())
        // noResult counts only as Boolean true; the string "true" and a missing key both give
        // false.
        assertFalse(Operation(21, mapOf("noResult" to "true")).hasNoResult())
        assertFalse(Operation(21).hasNoResult())
        assertEquals("SELECT ?", operation.getQuery().sql)
        assertEquals(listOf(1), operation.getQuery().arguments)
        // toString joins statement, SQL and arguments with spaces.
        assertEquals("query SELECT ? [1]", operation.toString())
        operation.success(5)
        operation.error("details", "failed")
        assertEquals(listOf(5, "failed: details"), operation.reports)
    }

    @Test
    fun enforcedUserRequestsWithItsToken() {
        assertEquals("signed in with LOGIN-1", signIn(Operation(1), enforcingUser()).result)
    }

    @Test
    fun enforcedRequestThatFailsRetriesWithAFreshToken() {
        val operation = Operation(1).apply { rejectedToken = "LOGIN-1" }
        // The rejected first token forces a second request, which succeeds with the second token.
        assertEquals("signed in with LOGIN-2", signIn(operation, enforcingUser()).result)
    }

    @Test
    fun otherUsersRetryWithATokenAndNoUserKeepsTheFailure() {
        // Another user's request first fails without a token, then retries with one.
        assertEquals("signed in with LOGIN-1", signIn(Operation(1), FirebaseUserImpl(zzahk())).result)
        // With no user, no token can be requested, so the original failure is returned.
        val failed = signIn(Operation(1), null)
        assertFalse(failed.isSuccessful)
        assertEquals("token needed", failed.exception?.message)
    }
}
