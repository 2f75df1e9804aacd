/*
 * Handlers given the same host see the same objects under the same identifiers.
 */
package webview

import codec.MessageCodecHolder

// What the channel handlers act through: the codec and the instances that messages name.
open class PigeonApiHost(
    @JvmField val codecHolder: MessageCodecHolder? = null,
) {
    // The caller's objects by identifier. A message names them by the identifier as Int or Long.
    @JvmField val instances = HashMap<Long, Any>()

    // An unknown identifier throws NoSuchElementException, which the handler replies as an error.
    inline fun <reified T> instance(identifier: Any?): T = instances.getValue((identifier as Number).toLong()) as T

    /**
     * Error replies hold the exception's simple class name, its message and a null details slot.
     */
    fun errorReply(exception: Throwable): List<Any?> = listOf(exception.javaClass.simpleName, exception.message, null)
}
