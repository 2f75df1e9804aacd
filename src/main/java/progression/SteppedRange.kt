/*
 * Computes last once with the standard library: first 0, end 10, step 3 gives 9.
 */
package progression

// last is the last value that the steps reach from first, not endInclusive itself.
class SteppedRange(
    @JvmField val first: Int,
    endInclusive: Int,
    @JvmField val step: Int,
) {
    @JvmField
    val last: Int = IntProgression.fromClosedRange(first, endInclusive, step).last
}
