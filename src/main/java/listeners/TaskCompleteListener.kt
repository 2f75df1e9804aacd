/*
 * Adapts a Play services task completion into a coroutine resume on the thread that runs the
 * listener.
 */
package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import java.util.concurrent.CancellationException

// Resumes the continuation with the outcome of the task that completed.
class TaskCompleteListener<T>(
    private val continuation: Continuation<Any?>,
    @JvmField val kind: Int,
) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        val exception = task.exception
        continuation.resumeWith(
            when {
                exception != null -> Result.failure(exception)
                task.isCanceled -> Result.failure(CancellationException("Task $task was cancelled normally."))
                else -> Result.success(task.result)
            },
        )
    }
}
