/*
 * Each instance serves one channel: it reads the decoded list, acts on the CookieManager the host
 * holds under the given identifier, and replies with a one-element list or the host's error list.
 */
package webview

import android.webkit.CookieManager
import android.webkit.WebView
import bridge.PigeonMessageChannel

// The CookieManager channels by index: 0 instance, 1 setCookie, 2 removeAllCookies,
// 3 setAcceptThirdPartyCookies, 4 getCookies. A message is [identifier, arguments...].
class CookieManagerMessages(
    private val host: PigeonApiHost,
    private val index: Int,
) : PigeonMessageChannel.MessageHandler {
    override fun onMessage(
        message: Any?,
        reply: (Any?) -> Unit,
    ) {
        val args = message as List<*>
        val wrapped: List<Any?> =
            try {
                when (index) {
                    0 -> {
                        // Stores the shared manager under the caller's identifier so later
                        // messages can name it.
                        host.instances[(args[0] as Number).toLong()] = CookieManager.getInstance()
                        // A one-element null list acknowledges a call with no return value.
                        listOf(null)
                    }
                    1 -> {
                        host.instance<CookieManager>(args[0]).setCookie(args[1] as String, args[2] as String)
                        listOf(null)
                    }
                    2 -> {
                        // Replies from the callback, with whether any cookie was removed.
                        host.instance<CookieManager>(args[0]).removeAllCookies { reply(listOf(it)) }
                        // Skips the common reply so only the callback answers; a failure before
                        // the call still gets the error reply.
                        return
                    }
                    3 -> {
                        host.instance<CookieManager>(args[0]).setAcceptThirdPartyCookies(host.instance<WebView>(args[1]), args[2] as Boolean)
                        listOf(null)
                    }
                    else -> listOf(host.instance<CookieManager>(args[0]).getCookie(args[1] as String))
                }
            } catch (e: Exception) {
                // A bad cast or unknown identifier becomes an error reply instead of escaping.
                host.errorReply(e)
            }
        reply(wrapped)
    }
}
