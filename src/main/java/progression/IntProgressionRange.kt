/*
 * Plain first, last, step triple; EMPTY starts above its end with step 1, so it holds no values.
 */
package progression

class IntProgressionRange(
    @JvmField val first: Int,
    @JvmField val last: Int,
    @JvmField val step: Int,
) {
    companion object {
        @JvmField
        val EMPTY = IntProgressionRange(1, 0, 1)
    }
}
