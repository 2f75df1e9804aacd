/*
 * Hashes a stream in 8 KiB reads; the stream is read to its end but not closed here.
 */
package streams

import java.io.InputStream
import java.security.MessageDigest

object StreamUtils {
    // The SHA-256 digest of the rest of the stream.
    @JvmStatic
    fun digest(input: InputStream): ByteArray {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        while (true) {
            val count = input.read(buffer)
            // Only -1 ends the loop; a zero-count read adds nothing.
            if (count < 0) return messageDigest.digest()
            messageDigest.update(buffer, 0, count)
        }
    }
}
