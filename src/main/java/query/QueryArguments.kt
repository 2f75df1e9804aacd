/*
 * encodeMessage writes a one-byte type tag and its payload into a direct buffer, recursing through
 * lists; decodeMessage reads the same layout from the buffer's position. Strings and lists share
 * one size scheme, and a top-level null maps to a null buffer, not a NULL tag.
 */
package query

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Kind 6 is the standard message codec, for the values that the channels carry: null, Boolean, Int,
// Long, String and List. Little-endian; a size below 254 takes one byte, else 254 and two bytes, or
// 255 and four.
class QueryArguments(
    @JvmField val kind: Int,
) {
    fun encodeMessage(value: Any?): ByteBuffer? {
        if (value == null) return null
        val out = ByteArrayOutputStream()
        writeValue(out, value)
        val bytes = out.toByteArray()
        // flip sets the limit to the bytes written and the position to zero, so the receiver reads
        // from the start.
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.LITTLE_ENDIAN).put(bytes).flip()
    }

    fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // order changes the buffer passed in, and reading advances its position.
        return readValue(message.order(ByteOrder.LITTLE_ENDIAN))
    }

    private fun writeValue(
        out: ByteArrayOutputStream,
        value: Any?,
    ) {
        when (value) {
            null -> out.write(NULL)
            true -> out.write(TRUE)
            false -> out.write(FALSE)
            is Int -> {
                out.write(INT)
                // Widened only to share writeLittleEndian; four bytes keep the low 32 bits, so -1
                // gives ff ff ff ff.
                writeLittleEndian(out, value.toLong(), 4)
            }
            is Long -> {
                out.write(LONG)
                writeLittleEndian(out, value, 8)
            }
            is String -> {
                out.write(STRING)
                val bytes = value.toByteArray(Charsets.UTF_8)
                // The size counts UTF-8 bytes, not characters: "é" has size 2.
                writeSize(out, bytes.size)
                out.write(bytes)
            }
            is List<*> -> {
                out.write(LIST)
                writeSize(out, value.size)
                value.forEach { writeValue(out, it) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    private fun writeSize(
        out: ByteArrayOutputStream,
        size: Int,
    ) {
        when {
            size < 254 -> out.write(size)
            // Example: 300 becomes 254, 0x2c, 0x01.
            size <= 0xffff -> {
                out.write(254)
                writeLittleEndian(out, size.toLong(), 2)
            }
            else -> {
                out.write(255)
                writeLittleEndian(out, size.toLong(), 4)
            }
        }
    }

    private fun writeLittleEndian(
        out: ByteArrayOutputStream,
        value: Long,
        byteCount: Int,
    ) {
        for (i in 0 until byteCount) out.write((value ushr (8 * i)).toInt() and 0xff)
    }

    private fun readSize(buffer: ByteBuffer): Int =
        when (val first = buffer.get().toInt() and 0xff) {
            // getChar reads the two bytes as an unsigned value, up to 65535.
            254 -> buffer.getChar().code
            255 -> buffer.getInt()
            else -> first
        }

    private fun readValue(buffer: ByteBuffer): Any? =
        when (val type = buffer.get().toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.getInt()
            LONG -> buffer.getLong()
            STRING -> {
                val bytes = ByteArray(readSize(buffer))
                buffer.get(bytes)
                String(bytes, Charsets.UTF_8)
            }
            // List evaluates its initializer by index, so elements come back in written order.
            LIST -> List(readSize(buffer)) { readValue(buffer) }
            else -> throw IllegalArgumentException("Message corrupted: type $type")
        }

    private companion object {
        /**
         * Encoder and decoder share these tags; the other end of the channel must use the same
         * numbers.
         */
        const val NULL = 0
        const val TRUE = 1
        const val FALSE = 2
        const val INT = 3
        const val LONG = 4
        const val STRING = 7
        const val LIST = 12
    }
}
