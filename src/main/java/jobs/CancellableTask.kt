/*
 * The waiter calls initCancellability, then getResult; resumeWith may come before or after, on any
 * thread, and the lock decides whether the result is returned directly or forwarded to the
 * delegate.
 */
package jobs

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// What a suspending call waits on: the first resume wins, from any thread, and reaches the
// delegate only once getResult has given COROUTINE_SUSPENDED.
class CancellableTask<T>(
    @JvmField val resumeMode: Int,
    private val delegate: Continuation<T>,
) : Continuation<T> {
    override val context: CoroutineContext get() = delegate.context

    private var outcome: Result<T>? = null
    private var suspended = false

    @Volatile
    private var cancelHandle: DisposableHandle? = null

    // Cancelling the delegate's Job resumes it with the Job's CancellationException.
    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        // Without a Job in the context the wait cannot be cancelled.
        val job = context[Job] ?: return
        cancelHandle =
            job.invokeOnCompletion(onCancelling = true) { cause ->
                resumeWith(Result.failure(cause ?: job.getCancellationException()))
            }
    }

    @Synchronized
    fun getResult(): Any? {
        val done = outcome
        if (done == null) {
            // From here a later resumeWith forwards its result, since the caller has been told the
            // call suspended.
            suspended = true
            return COROUTINE_SUSPENDED
        }
        return done.getOrThrow()
    }

    override fun resumeWith(result: Result<T>) {
        val resumeDelegate =
            synchronized(this) {
                // Later resumes, such as a cancellation after the task finished, are dropped.
                if (outcome != null) return
                outcome = result
                suspended
            }
        // Disposed outside the lock; with a result stored, the Job handler has nothing left to do.
        cancelHandle?.dispose()
        if (resumeDelegate) delegate.resumeWith(result)
    }
}
