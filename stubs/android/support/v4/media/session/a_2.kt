// Stand-in for a shrunk string helper of the support library: joins a message and two numbers.
package android.support.v4.media.session

object a_2 {
    @JvmStatic
    fun g(
        a: String,
        i: Int,
        j: Int,
        b: String,
    ): String = a + i + b + j
}
