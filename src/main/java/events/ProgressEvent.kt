/*
 * Plain pair of an integer event type and a long timestamp.
 */
package events

class ProgressEvent(
    @JvmField val type: Int,
    @JvmField val timestamp: Long,
)
