/*
 * Markers for ScopeJob's completion protocol; callers compare the waiting marker by identity.
 */
package jobs

object JobStateSymbols {
    // What makeCompletingOnce returns while a child is still active.
    @JvmField
    val completingWaitingChildren: Any = Any()

    // ScopeJob keeps its states unboxed, so the state is given back as it is.
    @JvmStatic
    fun unboxState(state: Any?): Any? = state
}
