// Stand-in for the shrunk byte-string class of Tink's shaded protobuf: bytes with size() and b(i).
package com.google.crypto.tink.shaded.protobuf

class h_2(
    private val bytes: ByteArray,
) {
    fun size(): Int = bytes.size

    fun b(index: Int): Byte = bytes[index]
}
