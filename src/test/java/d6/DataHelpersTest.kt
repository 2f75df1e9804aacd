/*
 * Pins ChannelHelper's data helpers through their outputs: byte escaping, class boxing, version
 * parsing, range stepping, stream reading, checksum checks, index checks, proxies, nullable
 * comparison and hash mixing.
 */
package d6

import com.google.crypto.tink.shaded.protobuf.ByteString
import d6.ChannelHelper.Companion.withStep
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import progression.IntProgressionRange
import versioning.SemanticVersion
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.reflect.InvocationHandler

class DataHelpersTest {
    @Test
    fun escapersQuoteSpecialAndHighBytes() {
        // Covers both quotes, the backslash, each named control escape, a plain letter, and one
        // byte above 127.
        val bytes = "\"'\\\u0007\b\u000b\u000c\n\r\ta".toByteArray() + 200.toByte()
        // Byte 200 becomes octal 310, since 3*64 + 1*8 + 0 = 200.
        val expected = "\\\"\\'\\\\\\a\\b\\v\\f\\n\\r\\ta\\310"
        assertEquals(expected, ChannelHelper.escapeByteString(ByteString.copyFrom(bytes)))
        // Both ByteString types must escape identically.
        assertEquals(expected, ChannelHelper.escapeProtoBytes(androidx.datastore.preferences.protobuf.ByteString.copyFrom(bytes)))
    }

    @Test
    fun primitiveClassesAreBoxed() {
        assertSame(Integer::class.java, ChannelHelper.toBoxedClass(Int::class))
        // Void.TYPE is primitive void; it boxes to Void, and non-primitive classes map to
        // themselves.
        assertSame(Void::class.java, ChannelHelper.toBoxedClass(Void.TYPE.kotlin))
        assertSame(String::class.java, ChannelHelper.toBoxedClass(String::class))
    }

    @Test
    fun onlyFullVersionsParse() {
        assertEquals(SemanticVersion(1, 2, 3, "beta"), ChannelHelper.parseSemanticVersion("1.2.3-beta"))
        // Inputs without three parts, or only blanks, give null rather than throwing.
        assertNull(ChannelHelper.parseSemanticVersion("1.2"))
        assertNull(ChannelHelper.parseSemanticVersion("  "))
    }

    @Test
    fun rangesKeepTheirDirectionAndStep() {
        // withStep keeps first and recomputes last: 0..10 by 3 visits 0, 3, 6, 9.
        val stepped = IntProgressionRange(0, 10, 1).withStep(3)
        assertEquals(listOf(0, 9, 3), listOf(stepped.first, stepped.last, stepped.step))
        // Descending ranges negate the step: 10 down by 3 visits 10, 7, 4, 1.
        val descending = IntProgressionRange(10, 0, -1).withStep(3)
        assertEquals(listOf(10, 1, -3), listOf(descending.first, descending.last, descending.step))
        assertThrows(IllegalArgumentException::class.java) { IntProgressionRange(0, 10, 1).withStep(0) }
        // No value is below MIN_VALUE, so the empty range is the shared EMPTY instance.
        assertSame(IntProgressionRange.EMPTY, ChannelHelper.rangeUntil(5, Int.MIN_VALUE))
        assertEquals(4, ChannelHelper.rangeUntil(0, 5).last)
    }

    @Test
    fun streamsAreReadWhole() {
        val bytes = ByteArray(10_000) { it.toByte() }
        assertArrayEquals(bytes, ChannelHelper.readAllBytes(ByteArrayInputStream(bytes)))
        // An empty stream gives an empty array, not null.
        assertEquals(0, ChannelHelper.readAllBytes(ByteArrayInputStream(ByteArray(0))).size)
    }

    @Test
    fun checksumIsComparedIgnoringCase() {
        val file = File.createTempFile("checksum", ".txt").apply { writeText("hello") }
        val sha256 = "2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"
        assertTrue(ChannelHelper.verifyChecksum(file, sha256))
        // Case is ignored when the digests are compared.
        assertTrue(ChannelHelper.verifyChecksum(file, sha256.uppercase()))
        assertFalse(ChannelHelper.verifyChecksum(file, sha256.replace('2', '3')))
        // An empty expected digest throws IllegalArgumentException; once the file is deleted the
        // check throws IllegalStateException.
        assertThrows(IllegalArgumentException::class.java) { ChannelHelper.verifyChecksum(file, "") }
        file.delete()
        assertThrows(IllegalStateException::class.java) { ChannelHelper.verifyChecksum(file, sha256) }
    }

    @Test
    fun indexRangesAreChecked() {
        // Indices below zero or past size throw IndexOutOfBoundsException; from above to throws
        // IllegalArgumentException, each with its own message.
        val below = assertThrows(IndexOutOfBoundsException::class.java) { ChannelHelper.checkFromToIndex(-1, 2, 5) }
        assertEquals("fromIndex: -1, toIndex: 2, size: 5", below.message)
        val above = assertThrows(IndexOutOfBoundsException::class.java) { ChannelHelper.checkFromToIndex(0, 6, 5) }
        assertEquals("fromIndex: 0, toIndex: 6, size: 5", above.message)
        val reversed = assertThrows(IllegalArgumentException::class.java) { ChannelHelper.checkFromToIndex(5, 3, 10) }
        assertEquals("fromIndex: 5 > toIndex: 3", reversed.message)
        // from equal to to inside the size is an empty range and passes.
        ChannelHelper.checkFromToIndex(3, 3, 5)
    }

    @Test
    fun proxyReachesItsHandler() {
        var calls = 0
        val proxy = ChannelHelper.createProxy(Runnable::class.java, InvocationHandler { _, _, _ -> calls++ }) as Runnable
        proxy.run()
        assertEquals(1, calls)
        // A null handler gives null rather than a proxy.
        assertNull(ChannelHelper.createProxy(Runnable::class.java, null))
    }

    @Test
    fun nullsSortFirstAndEqualOnlyEachOther() {
        assertTrue(ChannelHelper.equalsNullable(null, null))
        assertFalse(ChannelHelper.equalsNullable(null, "a"))
        // Equality is by value: a newly built "a" equals the literal.
        assertTrue(ChannelHelper.equalsNullable("a", String(charArrayOf('a'))))
        assertEquals(listOf(0, -1, 1), listOf(ChannelHelper.compareNullable<String>(null, null), ChannelHelper.compareNullable(null, "a"), ChannelHelper.compareNullable("a", null)))
        assertTrue(ChannelHelper.compareNullable("a", "b") < 0)
    }

    @Test
    fun mixHashScramblesWithMurmurConstants() {
        // 1 * 0xcc9e2d51 rotated left by 15 is 0x16a8e64f; times 0x1b873593 modulo 2^32 is 0xc3539a5d.
        assertEquals(0xc3539a5d.toInt(), ChannelHelper.mixHash(1))
    }
}
