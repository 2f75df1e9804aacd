/*
 * Chains a token task into owner.fetchToken; owner is lateinit, so it must be set before then
 * runs.
 */
package authflow

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import d6.ChannelHelper

// Turns a token task into the owner's request made with that token.
class AuthContinuation(
    @JvmField val kind: Int,
) : Continuation<Any?, Task<Any?>> {
    lateinit var owner: ChannelHelper

    override fun then(task: Task<Any?>): Task<Any?> = owner.fetchToken(task.result as String?)
}
