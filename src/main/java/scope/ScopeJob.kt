/*
 * Each child counts itself into its parent at construction; completing while children are active
 * stores the update, and the last child to finish completes the parent with it, which may cascade
 * upward.
 */
package scope

import jobs.FailedCompletion
import jobs.JobStateSymbols
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// A coroutine that completes once it has its result and no child is active. A job made with a
// parent is an active child of it until it completes itself.
class ScopeJob(
    private val parent: ScopeJob? = null,
) : Continuation<Any?> {
    override val context: CoroutineContext get() = EmptyCoroutineContext

    // Null while the job is active; then the update that it completed with.
    @Volatile
    var state: Any? = null
        private set

    private var activeChildren = 0
    private var waitingUpdate: Any? = null
    private var waitingForChildren = false

    init {
        // Counted under the parent's lock, matching the synchronized decrement in childCompleted.
        if (parent != null) synchronized(parent) { parent.activeChildren++ }
    }

    @Synchronized
    fun makeCompletingOnce(update: Any?): Any? {
        if (activeChildren > 0) {
            waitingUpdate = update
            waitingForChildren = true
            return JobStateSymbols.completingWaitingChildren
        }
        complete(update)
        return update
    }

    override fun resumeWith(result: Result<Any?>) {
        // A failure becomes FailedCompletion, so state tells failure from success.
        makeCompletingOnce(result.fold({ it }, { FailedCompletion(it, false) }))
    }

    private fun complete(update: Any?) {
        state = update
        parent?.childCompleted()
    }

    @Synchronized
    private fun childCompleted() {
        // Only a parent that already called makeCompletingOnce completes here; one still running
        // sees a zero count and completes directly later.
        activeChildren--
        if (activeChildren == 0 && waitingForChildren) complete(waitingUpdate)
    }
}
