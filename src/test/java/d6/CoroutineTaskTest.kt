/*
 * Checks ChannelHelper's two bridges into coroutines. awaitTask must return a finished task's
 * value or throw its failure without touching the continuation, suspend on a pending task and
 * resume from whichever thread completes it, and end the wait when its coroutine is cancelled.
 * startUndispatchedOrReturn must give back a block's value or rethrow its exception, or report
 * suspension while the block or an active child is unfinished.
 */
package d6

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import scope.ScopeJob
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

class CoroutineTaskTest {
    /**
     * Passes the raw continuation, so awaitTask's return, a value or COROUTINE_SUSPENDED, goes
     * straight back to the coroutine machinery.
     */
    private suspend fun <T> await(task: Task<T>): Any? = suspendCoroutineUninterceptedOrReturn { ChannelHelper.awaitTask(task, it) }

    @Test
    fun completedTasksResolveWithoutSuspending() {
        // Fails if resumed, proving that completed tasks are answered by the return value alone.
        val never = Continuation<Any?>(EmptyCoroutineContext) { fail("resumed") }
        assertEquals(3, ChannelHelper.awaitTask(Tasks.forResult(3), never))
        assertThrows(IllegalStateException::class.java) {
            ChannelHelper.awaitTask(Tasks.forException<Int>(IllegalStateException()), never)
        }
        assertThrows(CancellationException::class.java) { ChannelHelper.awaitTask(Tasks.forCanceled<Int>(), never) }
    }

    @Test
    fun pendingTaskResumesTheCoroutineFromAnotherThread() =
        runBlocking {
            val source = TaskCompletionSource<String>()
            val waiting = async { await(source.task) }
            // Lets the async block run up to its suspension before the check.
            yield()
            assertTrue(waiting.isActive)
            // Completes the task on a Default thread, so the resume arrives from another thread.
            withContext(Dispatchers.Default) { source.setResult("done") }
            assertEquals("done", waiting.await())
        }

    // Without the tie to its Job, the cancelled coroutine would wait for the task forever.
    @Test(timeout = 10_000)
    fun cancellingTheCoroutineEndsTheWait() =
        runBlocking {
            val source = TaskCompletionSource<String>()
            val waiting = async { await(source.task) }
            yield()
            waiting.cancel()
            waiting.join()
            assertTrue(waiting.getCompletionExceptionOrNull() is CancellationException)
            // The late result must be absorbed without error after the wait has ended.
            source.setResult("late")
        }

    @Test
    fun blockResultCompletesTheCoroutineOrComesBackOut() {
        val coroutine = ScopeJob()
        assertEquals(42, ChannelHelper.startUndispatchedOrReturn(coroutine, coroutine) { _, _ -> 42 })
        assertEquals(42, coroutine.state)
        val failure = IllegalStateException("boom")
        val thrown =
            assertThrows(IllegalStateException::class.java) {
                ChannelHelper.startUndispatchedOrReturn(ScopeJob(), ScopeJob()) { _, _ -> throw failure }
            }
        // The same exception object comes out, not a wrapper.
        assertSame(failure, thrown)
    }

    @Test
    fun suspendedBlockOrActiveChildCompletesTheCoroutineLater() {
        val coroutine = ScopeJob()
        var resume: Continuation<Any?>? = null
        val suspended =
            ChannelHelper.startUndispatchedOrReturn(coroutine, coroutine) { _, continuation ->
                @Suppress("UNCHECKED_CAST")
                resume = continuation as Continuation<Any?>
                // Returning the marker makes the block count as suspended; resuming later delivers
                // 7.
                COROUTINE_SUSPENDED
            }
        assertSame(COROUTINE_SUSPENDED, suspended)
        resume!!.resume(7)
        assertEquals(7, coroutine.state)

        val parent = ScopeJob()
        val child = ScopeJob(parent)
        // The block returns 5 at once, but child is still active, so the marker comes back and
        // state stays null until child completes.
        assertSame(COROUTINE_SUSPENDED, ChannelHelper.startUndispatchedOrReturn(parent, parent) { _, _ -> 5 })
        assertNull(parent.state)
        child.resumeWith(Result.success(1))
        assertEquals(5, parent.state)
    }
}
