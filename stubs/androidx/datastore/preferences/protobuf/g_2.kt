// Stand-in for the shrunk byte-string class of DataStore's protobuf: bytes with size() and b(i).
package androidx.datastore.preferences.protobuf

class g_2(
    private val bytes: ByteArray,
) {
    fun size(): Int = bytes.size

    fun b(index: Int): Byte = bytes[index]
}
