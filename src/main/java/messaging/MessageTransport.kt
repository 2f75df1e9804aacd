package messaging

import java.nio.ByteBuffer

// The messenger that the engine hands in: channels by name, each with a handler of raw messages.
interface MessageTransport {
    // The handler takes the message and a function that sends the reply. Null removes the handler.
    fun setMessageHandler(
        channel: String,
        handler: ((message: ByteBuffer?, reply: (ByteBuffer?) -> Unit) -> Unit)?,
    )
}
