/*
 * Renders bytes as lowercase hex, two characters each.
 */
package checksum

object ChecksumDigest {
    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    // Two lowercase hex digits a byte.
    @JvmStatic
    fun toHex(bytes: ByteArray): CharArray {
        val digits = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking undoes sign extension: byte -1 becomes 255, giving digits f and f rather
            // than a negative index.
            val value = bytes[i].toInt() and 0xff
            digits[2 * i] = HEX_DIGITS[value ushr 4]
            digits[2 * i + 1] = HEX_DIGITS[value and 0xf]
        }
        return digits
    }
}
