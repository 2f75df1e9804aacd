/*
 * Drives the Pigeon channel handlers that ChannelHelper registers for CookieManager and
 * WebSettings, sending them encoded argument lists and decoding their replies. Engine keeps each
 * handler by channel name. Its send method encodes the arguments with a QueryArguments codec,
 * calls the handler and returns the decoded reply. The tests fill PigeonApiHost.instances before
 * the setup call, and the handlers reach objects by those identifiers.
 */
package d6

import android.webkit.WebView
import codec.MessageCodecHolder
import messaging.MessageTransport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import query.QueryArguments
import webview.PigeonApiHost
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class WebViewChannelsTest {
    // Plays the engine: keeps the handlers by channel and sends them encoded messages.
    private class Engine : MessageTransport {
        val handlers = HashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()
        private val codec = QueryArguments(6)

        override fun setMessageHandler(
            channel: String,
            handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?,
        ) {
            // A null handler unregisters the channel, so the map holds entries only for channels
            // that have a handler.
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        fun send(channel: String, vararg arguments: Any?): Any? {
            // The reply is captured only if the handler calls back before returning; a later reply
            // leaves send returning null, and an unregistered channel makes getValue throw
            // NoSuchElementException.
            var reply: Any? = null
            handlers.getValue("dev.flutter.pigeon.webview_flutter_android.$channel")(codec.encodeMessage(arguments.toList())) {
                reply = codec.decodeMessage(it)
            }
            return reply
        }
    }

    @Test
    fun cookieManagerChannelsSetReadAndRemoveCookies() {
        val engine = Engine()
        val host = PigeonApiHost()
        host.instances[2L] = WebView(RuntimeEnvironment.getApplication())
        ChannelHelper.setUpCookieManager(engine, host)
        val url = "https://example.com"
        // A call that succeeds replies with a one-element list. Identifiers are sent both as Long
        // and as Int, and both reach instance 1; 2 is the WebView placed in instances.
        assertEquals(listOf(null), engine.send("CookieManager.instance", 1L))
        assertEquals(listOf(null), engine.send("CookieManager.setCookie", 1, url, "a=b"))
        assertEquals(listOf(null), engine.send("CookieManager.setAcceptThirdPartyCookies", 1, 2, true))
        assertEquals(listOf("a=b"), engine.send("CookieManager.getCookies", 1L, url))
        // removeAllCookies replies true, and afterwards getCookies yields null for the same url.
        assertEquals(listOf(true), engine.send("CookieManager.removeAllCookies", 1L))
        assertEquals(listOf(null), engine.send("CookieManager.getCookies", 1L, url))
        // An unknown identifier comes back as an error list, with the exception's class name first
        // and null details third.
        val error = engine.send("CookieManager.getCookies", 9L, url) as List<*>
        assertEquals(listOf("NoSuchElementException", null), listOf(error[0], error[2]))

        val unhosted = Engine()
        // With no host, no handlers are registered at all.
        ChannelHelper.setUpCookieManager(unhosted, null)
        assertTrue(unhosted.handlers.isEmpty())
    }

    @Test
    fun webSettingsChannelsReachTheirSetters() {
        val engine = Engine()
        val host = PigeonApiHost(MessageCodecHolder(QueryArguments(6)))
        val settings = WebView(RuntimeEnvironment.getApplication()).settings
        host.instances[7L] = settings
        ChannelHelper.setUpWebSettings(engine, host)
        // 17 WebSettings channels are registered for one host.
        assertEquals(17, engine.handlers.size)
        engine.send("WebSettings.setJavaScriptEnabled", 7L, true)
        engine.send("WebSettings.setTextZoom", 7, 150)
        engine.send("WebSettings.setUserAgentString", 7, "agent")
        engine.send("WebSettings.setJavaScriptCanOpenWindowsAutomatically", 7, true)
        engine.send("WebSettings.setSupportMultipleWindows", 7, false)
        assertTrue(settings.javaScriptEnabled)
        assertEquals(150, settings.textZoom)
        assertEquals(listOf("agent"), engine.send("WebSettings.getUserAgentString", 7))
        assertTrue(settings.javaScriptCanOpenWindowsAutomatically)
        assertFalse(settings.supportMultipleWindows())
    }
}
