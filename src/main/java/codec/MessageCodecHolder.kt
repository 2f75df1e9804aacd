/*
 * Holds one QueryArguments codec and returns it unchanged from getCodec.
 */
package codec

import query.QueryArguments

class MessageCodecHolder(
    private val codec: QueryArguments,
) {
    fun getCodec(): QueryArguments = codec
}
