/*
 * Each instance serves one channel: index picks the setting that the message writes, or for 13 the
 * user agent it reads, and every outcome, failures included, goes back as one reply.
 */
package webview

import android.webkit.WebSettings
import bridge.PigeonMessageChannel

// The WebSettings channels by index, each message [settingsId, value]; 13 is getUserAgentString
// and takes [settingsId].
class WebSettingsMessages(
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
                // Looked up before the index is checked, so an unknown identifier fails every
                // channel alike.
                val settings = host.instance<WebSettings>(args[0])
                if (index == 13) {
                    listOf(settings.userAgentString)
                } else {
                    set(settings, args[1])
                    // A one-element null list tells the caller the setter ran.
                    listOf(null)
                }
            } catch (e: Exception) {
                host.errorReply(e)
            }
        reply(wrapped)
    }

    private fun set(
        settings: WebSettings,
        value: Any?,
    ) {
        // An index with no case here changes nothing and still replies as a success.
        when (index) {
            0 -> settings.domStorageEnabled = value as Boolean
            1 -> settings.javaScriptEnabled = value as Boolean
            // A null value passes the cast, since the target type is nullable.
            2 -> settings.userAgentString = value as String?
            3 -> settings.mediaPlaybackRequiresUserGesture = value as Boolean
            4 -> settings.setSupportZoom(value as Boolean)
            5 -> settings.loadWithOverviewMode = value as Boolean
            6 -> settings.useWideViewPort = value as Boolean
            7 -> settings.displayZoomControls = value as Boolean
            8 -> settings.builtInZoomControls = value as Boolean
            9 -> settings.allowFileAccess = value as Boolean
            10 -> settings.allowContentAccess = value as Boolean
            11 -> settings.setGeolocationEnabled(value as Boolean)
            // Numbers may arrive as Int or Long, so they are narrowed through Number.
            12 -> settings.textZoom = (value as Number).toInt()
            14 -> settings.mixedContentMode = (value as Number).toInt()
            15 -> settings.javaScriptCanOpenWindowsAutomatically = value as Boolean
            16 -> settings.setSupportMultipleWindows(value as Boolean)
        }
    }
}
