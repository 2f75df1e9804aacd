/*
 * Immutable snapshot of one back gesture frame: progress, touch point, edge and time.
 */
package backgesture

class BackGestureEvent(
    @JvmField val progress: Float,
    @JvmField val touchX: Float,
    @JvmField val touchY: Float,
    @JvmField val swipeEdge: Int,
    @JvmField val frameTimeMillis: Long,
)
