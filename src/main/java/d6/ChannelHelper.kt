/*
 * Gives subclasses a base for query-style requests that hands results back through a delegate, and
 * bundles a companion of static Android, coroutine, Firebase and byte helpers. Subclasses supply
 * the delegate, the statement and a parameter map. The base class forwards success and error to
 * that delegate and builds a SqlQuery from the "sql" and "arguments" parameters.
 * continueWithRecaptcha chains a token Task into a PigeonMessageChannel continuation, and the path
 * it takes depends on the signed-in user's provider config. The companion helpers share no state:
 * each takes its inputs as arguments and reads only platform services such as Build.VERSION, EGL
 * or AppOpsManager.
 */
package d6

import actionmode.ActionModeCallbackWrapper
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.icu.text.DecimalFormatSymbols
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import android.window.BackEvent
import authflow.AuthContinuation
import authinternal.FirebaseUserImpl
import backgesture.BackGestureEvent
import bridge.PigeonMessageChannel
import checksum.ChecksumDigest
import codec.MessageCodecHolder
import com.google.android.gms.internal.firebase_auth_api.zzahk
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.firebase.auth.FirebaseAuth
import events.ProgressEvent
import executors.ImmediateExecutor
import jobs.CancellableTask
import jobs.FailedCompletion
import jobs.JobStateSymbols
import listeners.TaskCompleteListener
import messaging.MessageTransport
import permissions.PackageUtils
import progression.IntProgressionRange
import progression.SteppedRange
import query.QueryArguments
import result.ResultCallback
import scope.ScopeJob
import sqlquery.SqlQuery
import streams.StreamUtils
import textcompat.TextViewApi28Helper
import textlayout.TextLayoutParams
import versioning.SemanticVersion
import webview.CookieManagerMessages
import webview.PigeonApiHost
import webview.WebSettingsMessages
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationHandler
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.reflect.KClass

/**
 * queryType is fixed at construction and, in the code here, only changes toString, where value 21
 * adds the SQL and its arguments to the output.
 */
abstract class ChannelHelper(@JvmField val queryType: Int) : ResultCallback {
    /**
     * success and error below pass through to the callback this returns, so it must not be the
     * same object or the forwarding would never end.
     */
    abstract fun getDelegate(): ResultCallback

    abstract fun getStatement(): String
    /**
     * The parameter is compared with the literal true, so the result is true only when "noResult"
     * holds Boolean true; a missing key, null, false or a string such as "true" all give false.
     */
    open fun hasNoResult(): Boolean = true == getParameter("noResult")
    abstract fun getParameter(key: String): Any?
    open fun onTextInput(
        start: Int,
        text: CharSequence?,
    ) {}

    open fun onClose() {}

    abstract fun isAllowed(): Boolean

    /**
     * Both parameters are cast without checks, so an "sql" value that is not a String, or
     * "arguments" that is not a List, throws ClassCastException; missing keys pass null into
     * SqlQuery.
     */
    open fun getQuery(): SqlQuery {
        return SqlQuery(getParameter("sql") as String?, getParameter("arguments") as List<Any?>?)
    }

    /**
     * Pure delegation; any subclass state about the request is left untouched.
     */
    override fun success(result: Any?) {
        getDelegate().success(result)
    }

    abstract fun fetchToken(receipt: String?): Task<Any?>

    abstract fun isAvailable(): Boolean

    fun continueWithRecaptcha(
        firebaseAuth: FirebaseAuth,
        password: String?,
        action: RecaptchaAction?,
    ): Task<*> {
        // The same AuthContinuation is threaded into whichever channel is built below, with this
        // helper recorded as its owner.
        val authContinuation = AuthContinuation(3)
        authContinuation.owner = this
        val user: FirebaseUserImpl? = firebaseAuth.getCurrentUser()
        var recaptchaEnforced = false
        if (user != null) {
            // The provider config is read under the user's lock, and only the resulting flag is
            // carried outside the block.
            synchronized(user.lock) {
                val config = user.providerConfig as zzahk?
                recaptchaEnforced = config != null && config.zzc("EMAIL_PASSWORD_PROVIDER")
            }
            // Where the config enforces reCAPTCHA for email/password, the user's own token request
            // comes first.
            // Everyone else goes through fetchToken(null) and a channel that carries the auth
            // instance.
            if (recaptchaEnforced) {
                val userTokenTask: Task<Any?> = user.requestToken(password, false, action)
                val channel = PigeonMessageChannel(password, user, action, authContinuation, 2)
                return userTokenTask.continueWithTask(authContinuation)
                    .continueWithTask(channel)
            }
        }
        // This path is also taken when no user is signed in, because the enforced check above
        // needs a non-null user.
        val tokenTask = this.fetchToken(null)
        // Unlike the enforced branch, this channel is built empty and its action, auth, password
        // and continuation fields are set one by one before it is chained.
        val channel = PigeonMessageChannel(1, false)
        channel.action = action
        channel.auth = firebaseAuth
        channel.password = password
        channel.continuation = authContinuation
        return tokenTask.continueWithTask(channel)
    }

    /**
     * Both arguments reach the delegate unchanged and in the same order.
     */
    override fun error(details: Any?, message: String?) {
        getDelegate().error(details, message)
    }

    /**
     * With queryType 21 the output is the statement, the raw sql and the arguments list joined by
     * single spaces, for example "execute SELECT 1 null" when no arguments are set.
     */
    override fun toString(): String =
        when (queryType) {
            21 -> getStatement() + " " + (getParameter("sql") as String?) + " " + (getParameter("arguments") as List<*>?)
            else -> super.toString()
        }

    abstract fun getViewById(id: Int): View?

    companion object {
        // Escapes protobuf bytes as printable text: quote, apostrophe, backslash and the named
        // control bytes get two-character escapes, printable ASCII 32 to 126 is copied, and every
        // other byte becomes a backslash plus three octal digits.
        @JvmStatic
        fun escapeByteString(bytes: ByteString): String {
            val sb = StringBuilder(bytes.size())
            for (i in 0 until bytes.size()) {
                val b = bytes.byteAt(i).toInt()
                when (b) {
                    34 -> sb.append("\\\"")
                    39 -> sb.append("\\'")
                    92 -> sb.append("\\\\")
                    7 -> sb.append("\\a")
                    8 -> sb.append("\\b")
                    11 -> sb.append("\\v")
                    12 -> sb.append("\\f")
                    10 -> sb.append("\\n")
                    13 -> sb.append("\\r")
                    9 -> sb.append("\\t")
                    else ->
                        if (b in 32..126) {
                            sb.append(b.toChar())
                        } else {
                            // byteAt returns a signed byte, so bytes above 127 arrive negative,
                            // but the shifts and masks keep only the low eight bits: 0xFF is -1
                            // and yields \377, 0x80 yields \200, and 0 yields \000.
                            sb.append('\\')
                            sb.append(((b ushr 6 and 3) + '0'.code).toChar())
                            sb.append(((b ushr 3 and 7) + '0'.code).toChar())
                            sb.append(((b and 7) + '0'.code).toChar())
                        }
                }
            }
            return sb.toString()
        }

        @JvmField
        var appContext: Context? = null

        // Maps a primitive Java class to its wrapper class, for example int to java.lang.Integer
        // and void to java.lang.Void; non-primitive classes come back as they are.
        @JvmStatic
        fun toBoxedClass(kClass: KClass<*>): Class<*> {
            val javaClass: Class<*> = (kClass as kotlin.jvm.internal.ClassReference).jClass
            if (!javaClass.isPrimitive) return javaClass
            val name = javaClass.name
            return when (name) {
                "boolean" -> Boolean::class.javaObjectType
                "char" -> java.lang.Character::class.java
                "byte" -> Byte::class.javaObjectType
                "short" -> Short::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "double" -> Double::class.javaObjectType
                "void" -> Void::class.java
                else -> javaClass
            }
        }

        // Creates a throwaway EGL display, a 64x64 pbuffer surface and an OpenGL ES 2 context only
        // so that GL_MAX_TEXTURE_SIZE can be queried, then tears all of it down.
        @JvmStatic
        fun queryMaxTextureSize(): Int {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            EGL14.eglInitialize(display, version, 0, version, 1)
            val configAttribs =
                intArrayOf(
                    EGL14.EGL_COLOR_BUFFER_TYPE,
                    EGL14.EGL_RGB_BUFFER,
                    EGL14.EGL_LEVEL,
                    0,
                    EGL14.EGL_RENDERABLE_TYPE,
                    EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE,
                    EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE,
                )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0)
            // If no config matches the attribute list, the method returns 0 early and leaves the
            // display initialized.
            if (numConfigs[0] == 0) return 0
            val config = configs[0]
            val surface =
                EGL14.eglCreatePbufferSurface(
                    display,
                    config,
                    intArrayOf(EGL14.EGL_WIDTH, 64, EGL14.EGL_HEIGHT, 64, EGL14.EGL_NONE),
                    0,
                )
            val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            val context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0)
            EGL14.eglMakeCurrent(display, surface, surface, context)
            val maxSize = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            // The context is unbound before the surface and context are destroyed, then the
            // display is terminated, so nothing stays current on the calling thread.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglTerminate(display)
            return maxSize[0]
        }

        // Builds the TextLayoutParams that the TextView's own layout would use, so text can be
        // measured off the view.
        @JvmStatic
        fun createTextLayoutParams(textView: TextView): TextLayoutParams {
            val sdk = Build.VERSION.SDK_INT
            // On API 28 and up the platform supplies the parameters directly; older versions
            // rebuild them from a copy of the paint, a text direction heuristic and the break and
            // hyphenation settings.
            if (sdk >= 28) {
                return TextLayoutParams(TextViewApi28Helper.getTextMetricsParams(textView))
            } else {
                val textDir: TextDirectionHeuristic =
                    when {
                        // Password fields are always laid out left to right, whatever the view's
                        // direction settings are.
                        textView.transformationMethod is PasswordTransformationMethod -> TextDirectionHeuristics.LTR
                        sdk >= 28 &&
                            (textView.inputType and InputType.TYPE_MASK_CLASS) ==
                            InputType.TYPE_CLASS_PHONE -> {
                            val digits = TextViewApi28Helper.getDigitStrings(DecimalFormatSymbols.getInstance(textView.textLocale))
                            val dir = Character.getDirectionality(digits[0].codePointAt(0))
                            if (dir != Character.DIRECTIONALITY_RIGHT_TO_LEFT && dir != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                                TextDirectionHeuristics.LTR
                            } else {
                                TextDirectionHeuristics.RTL
                            }
                        }
                        else -> {
                            val isRtl = textView.layoutDirection == View.LAYOUT_DIRECTION_RTL
                            // Explicit textDirection values map one-to-one to heuristics; any
                            // other value, such as inherit, falls back to first-strong with the
                            // view's resolved layout direction as the default.
                            when (textView.textDirection) {
                                View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
                                View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
                                View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
                                View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
                                View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                                View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                                else -> {
                                    if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
                                }
                            }
                        }
                    }
                return TextLayoutParams(
                    TextPaint(textView.paint),
                    textDir,
                    textView.breakStrategy,
                    textView.hyphenationFrequency,
                )
            }
        }

        @JvmStatic
        fun updateEditorInfoHint(
            editorInfo: EditorInfo,
            inputConnection: InputConnection?,
            textView: TextView,
        ) {
            // Only acts when an input connection exists and the editor has no hint yet; the walk
            // ends at the first parent that is not a View, usually the view root.
            if (inputConnection != null && editorInfo.hintText == null) {
                // Walks up the view hierarchy without taking anything from it.
                var currentView: ViewParent? = textView.parent
                while (currentView is View) {
                    currentView = currentView.parent
                }
            }
        }

        // Parses a "major.minor.patch" string with an optional "-prerelease" suffix: "1.2.3-beta"
        // gives (1, 2, 3, "beta"), "1.2.3" gives an empty prerelease, and null or blank input
        // gives null.
        @JvmStatic
        fun parseSemanticVersion(version: String?): SemanticVersion? {
            if (version == null || version.isBlank()) return null
            val matcher =
                Pattern
                    .compile(
                        """(\d+)(?:\.(\d+))(?:\.(\d+))(?:-(.+))?""",
                    ).matcher(version)
            // matches() requires the whole string to fit, and minor and patch are not optional, so
            // "1.2", "v1.2.3" or " 1.2.3" all return null.
            if (!matcher.matches()) return null
            val major = matcher.group(1) ?: return null
            // The digit groups are converted with toInt, so a component too large for Int, such as
            // 99999999999, throws NumberFormatException instead of returning null.
            val majorInt = major.toInt()
            val minor = matcher.group(2) ?: return null
            val minorInt = minor.toInt()
            val patch = matcher.group(3) ?: return null
            val patchInt = patch.toInt()
            val prerelease = matcher.group(4) ?: ""
            return SemanticVersion(majorInt, minorInt, patchInt, prerelease)
        }

        // Sets the distance from the top of the view to the first baseline; negative values throw
        // IllegalArgumentException.
        @JvmStatic
        fun applyTopPadding(
            textView: TextView,
            topPadding: Int,
        ) {
            if (topPadding < 0) throw IllegalArgumentException()
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewApi28Helper.setFirstBaselineToTopHeight(textView, topPadding)
            } else {
                val metrics = textView.paint.fontMetricsInt
                // top and ascent are negative offsets above the baseline, and includeFontPadding
                // selects which one bounds the glyphs.
                val offset = if (textView.includeFontPadding) metrics.top else metrics.ascent
                // Padding is set only when the target exceeds the font's own height above the
                // baseline: with ascent -30, a target of 40 gives top padding 10, while a target
                // of 25 leaves the padding unchanged.
                if (topPadding > Math.abs(offset)) {
                    textView.setPadding(textView.paddingLeft, topPadding + offset, textView.paddingRight, textView.paddingBottom)
                }
            }
        }

        // Bottom counterpart of applyTopPadding, with no API branch: it sets the distance from the
        // last baseline to the bottom of the view, and negative input throws.
        @JvmStatic
        fun applyBottomPadding(
            textView: TextView,
            bottomPadding: Int,
        ) {
            if (bottomPadding < 0) throw IllegalArgumentException()
            val metrics = textView.paint.fontMetricsInt
            // bottom and descent are positive offsets below the baseline, so the padding is the
            // target minus that offset: with descent 8, a target of 20 gives bottom padding 12.
            val offset = if (textView.includeFontPadding) metrics.bottom else metrics.descent
            if (bottomPadding > Math.abs(offset)) {
                textView.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, bottomPadding - offset)
            }
        }

        // Binds the five CookieManager channel names on the given transport, each to a
        // CookieManagerMessages handler with its own index from 0 to 4.
        @JvmStatic
        fun setUpCookieManager(
            binaryMessenger: MessageTransport,
            host: PigeonApiHost?,
        ) {
            val codecHolder: MessageCodecHolder? = host?.codecHolder
            // All channels share one codec: the host's codec when the host has a codec holder,
            // otherwise a fresh QueryArguments(6).
            val messageCodec = if (codecHolder != null) codecHolder.getCodec() else QueryArguments(6)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) CookieManagerMessages(host, 0) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) CookieManagerMessages(host, 1) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) CookieManagerMessages(host, 2) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.setAcceptThirdPartyCookies",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) CookieManagerMessages(host, 3) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.getCookies",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) CookieManagerMessages(host, 4) else null)
        }

        // Same scheme as setUpCookieManager for the seventeen WebSettings channels; each
        // WebSettingsMessages index from 0 to 16 is used exactly once.
        @JvmStatic
        fun setUpWebSettings(
            binaryMessenger: MessageTransport,
            host: PigeonApiHost?,
        ) {
            val codecHolder: MessageCodecHolder? = host?.codecHolder
            val messageCodec = if (codecHolder != null) codecHolder.getCodec() else QueryArguments(6)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setDomStorageEnabled",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 0) else null)
            // The indices do not follow channel order: the two window-related setters take 15 and
            // 16, and the rest run from 1 to 14 in order.
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setJavaScriptCanOpenWindowsAutomatically",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 15) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setSupportMultipleWindows",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 16) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setJavaScriptEnabled",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 1) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setUserAgentString",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 2) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setMediaPlaybackRequiresUserGesture",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 3) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setSupportZoom",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 4) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setLoadWithOverviewMode",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 5) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setUseWideViewPort",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 6) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setDisplayZoomControls",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 7) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setBuiltInZoomControls",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 8) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setAllowFileAccess",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 9) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setAllowContentAccess",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 10) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setGeolocationEnabled",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 11) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setTextZoom",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 12) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.getUserAgentString",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 13) else null)
            PigeonMessageChannel(
                6,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setMixedContentMode",
                binaryMessenger,
                messageCodec,
                null
            ).setMessageHandler(if (host != null) WebSettingsMessages(host, 14) else null)
        }

        // Identical references, including two nulls, are equal; otherwise a null never equals a
        // non-null value, and two non-null values fall back to equals.
        @JvmStatic
        fun equalsNullable(
            a: Any?,
            b: Any?,
        ): Boolean = a === b || (a != null && a == b)

        // Scrambles an int by multiplying, rotating left by 15 bits and multiplying again; all
        // arithmetic wraps on overflow, and an input of 0 maps to 0.
        @JvmStatic
        fun mixHash(v: Int): Int {
            // The hex literal does not fit in a positive Int, so Kotlin types it as Long, and
            // toInt keeps its 32-bit pattern as a negative Int.
            val m1 = v * 0xcc9e2d51.toInt()
            val m2 = m1.rotateLeft(15)
            return m2 * 0x1b873593
        }

        // Runs the block directly and completes the coroutine with its result unless the block suspended.
        @JvmStatic
        fun startUndispatchedOrReturn(
            coroutine: ScopeJob,
            receiver: ScopeJob,
            block: Function2<Any?, Any?, Any?>,
        ): Any? {
            val result: Any? =
                try {
                    // Any exception from the block is captured as a FailedCompletion rather than
                    // thrown, so it can go through the same completion path as a normal result.
                    block.invoke(receiver, coroutine)
                } catch (e: Throwable) {
                    FailedCompletion(e, false)
                }
            // If the block suspended, COROUTINE_SUSPENDED goes back to the caller unchanged and
            // the coroutine is left to finish later.
            var outcome: Any? = COROUTINE_SUSPENDED
            if (result !== outcome) {
                val state = coroutine.makeCompletingOnce(result)
                // When completion has to wait for child jobs, the method also returns
                // COROUTINE_SUSPENDED, because no final value exists yet.
                if (state !== JobStateSymbols.completingWaitingChildren) {
                    if (state is FailedCompletion) {
                        // A failed final state, whether from the block's own exception or from
                        // makeCompletingOnce, is thrown to the caller here, not returned.
                        throw state.cause
                    }
                    outcome = JobStateSymbols.unboxState(state)
                }
            }
            return outcome
        }

        // Returns the same bounds with a new step size; a step of zero or less throws
        // IllegalArgumentException.
        @JvmStatic
        fun IntProgressionRange.withStep(step: Int): SteppedRange {
            if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
            // The sign of the original step is kept, so a range from 10 down to 1 with withStep(3)
            // becomes 10, 1, -3 and still counts downward.
            return SteppedRange(this.first, this.last, if (this.step > 0) step else -step)
        }

        // Reads the stream to its end into chunks that grow in size, then joins them into one
        // exact-length array.
        @JvmStatic
        @Throws(IOException::class)
        fun readAllBytes(inputStream: InputStream): ByteArray {
            val chunks = java.util.ArrayDeque<ByteArray>(20)
            // highestOneBit(0) is 0, so capacity starts at max(128, 0) = 128.
            var capacity = Math.min(8192, Math.max(128, java.lang.Integer.highestOneBit(0) * 2))
            var totalBytes = 0
            val maxTotalBytes = Int.MAX_VALUE - 8

            while (totalBytes < maxTotalBytes) {
                // The last chunk is trimmed so the running total can never pass Int.MAX_VALUE - 8.
                val chunkSize = Math.min(capacity, maxTotalBytes - totalBytes)
                val chunk = ByteArray(chunkSize)
                chunks.add(chunk)
                var bytesReadInChunk = 0
                while (bytesReadInChunk < chunkSize) {
                    val bytesRead = inputStream.read(chunk, bytesReadInChunk, chunkSize - bytesReadInChunk)
                    if (bytesRead == -1) {
                        // At end of stream, totalBytes counts only the bytes actually read, so the
                        // partly filled last chunk is cut down during the join; an empty stream
                        // returns an empty array.
                        return joinChunks(chunks, totalBytes)
                    }
                    totalBytes += bytesRead
                    bytesReadInChunk += bytesRead
                }
                // Chunk sizes grow by four while they are under 4096 and double after that: 128,
                // 512, 2048, 8192, 16384.
                capacity = if (capacity < 4096) {
                    Math.min(capacity * 4.toLong(), Int.MAX_VALUE.toLong()).toInt()
                } else {
                    Math.min(capacity * 2.toLong(), Int.MAX_VALUE.toLong()).toInt()
                }
            }

            // After the size cap is reached, one more byte is read to tell an exactly full input
            // from one that is too long; if any byte remains, OutOfMemoryError is thrown.
            if (inputStream.read() != -1) {
                throw java.lang.OutOfMemoryError("input is too large to fit in a byte array")
            }
            return joinChunks(chunks, maxTotalBytes)
        }
        // Joins the chunks from readAllBytes in order into an array of exactly totalBytes bytes,
        // and consumes the deque as it goes.
        @JvmStatic
        fun joinChunks(chunks: java.util.ArrayDeque<ByteArray>, totalBytes: Int): ByteArray {
            if (chunks.isEmpty()) return ByteArray(0)
            val first = chunks.remove()
            // When everything fits in the first chunk at its full size, that chunk is returned as
            // is, without a copy.
            if (first.size == totalBytes) return first

            var remaining = totalBytes - first.size
            // copyOf both truncates and extends: with an empty stream, totalBytes is 0, the
            // 128-byte first chunk becomes an empty array and the loop does not run.
            val result = java.util.Arrays.copyOf(first, totalBytes)
            var destPos = first.size
            while (remaining > 0) {
                val chunk = chunks.remove()
                // Only the needed prefix of each later chunk is copied, which drops the unused
                // tail of the last one; a trailing chunk that received no bytes is never reached.
                val copySize = Math.min(remaining, chunk.size)
                java.lang.System.arraycopy(chunk, 0, result, destPos, copySize)
                remaining -= copySize
                destPos += copySize
            }
            return result
        }

        // Builds the half-open range from start up to but not including end as an inclusive range,
        // so rangeUntil(0, 5) covers 0 to 4.
        @JvmStatic
        fun rangeUntil(
            start: Int,
            end: Int,
        ): IntProgressionRange =
            if (end <= Int.MIN_VALUE) {
                // end - 1 would overflow when end is Int.MIN_VALUE, and no Int is smaller, so the
                // empty range is returned instead.
                IntProgressionRange.EMPTY
            } else {
                IntProgressionRange(start, end - 1, 1)
            }

        // Reverses wrapActionModeCallback: on API 26 and up it returns the callback inside a
        // wrapper, and any other callback, including null, comes back unchanged.
        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? =
            if (Build.VERSION.SDK_INT < 26 || callback !is ActionModeCallbackWrapper) callback else callback.wrapped

        // Hashes the file with StreamUtils.digest and compares the hex result with the expected
        // checksum; a null or empty checksum throws IllegalArgumentException before the file is
        // opened.
        @JvmStatic
        fun verifyChecksum(
            file: File,
            checksum: String?,
        ): Boolean {
            if (TextUtils.isEmpty(checksum)) {
                throw IllegalArgumentException("checksum or file cannot be empty")
            }
            var fileInputStream: FileInputStream? = null
            return try {
                fileInputStream = FileInputStream(file)
                val digestBytes = StreamUtils.digest(fileInputStream)
                val digest = ChecksumDigest.toHex(digestBytes)
                // The comparison ignores case, so upper- and lower-case hex checksums both match.
                String(digest).equals(checksum, true)
            } catch (e: FileNotFoundException) {
                throw IllegalStateException("File not found", e)
            } catch (e: IOException) {
                throw IllegalStateException("Unknown IO error", e)
            } finally {
                // The stream is closed on every path, and a failure while closing is also rethrown
                // as IllegalStateException.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close()
                    } catch (e: IOException) {
                        throw IllegalStateException("Cannot close IO stream", e)
                    }
                }
            }
        }

        // Wraps the callback together with its TextView only on API 26 and 27; a null callback or
        // one that is already wrapped is returned as is, so it is never wrapped twice.
        @JvmStatic
        fun wrapActionModeCallback(
            callback: ActionMode.Callback?,
            textView: TextView,
        ): ActionMode.Callback? =
            if (Build.VERSION.SDK_INT in 26..27 &&
                callback !is ActionModeCallbackWrapper &&
                callback != null
            ) {
                ActionModeCallbackWrapper(callback, textView)
            } else {
                callback
            }

        // Copies a platform BackEvent into a BackGestureEvent, with progress first in the
        // constructor even though it is read third.
        @JvmStatic
        fun toBackEventCompat(backEvent: BackEvent): BackGestureEvent {
            val touchX = backEvent.touchX
            val touchY = backEvent.touchY
            val progress = backEvent.progress
            val swipeEdge = backEvent.swipeEdge
            // frameTimeMillis is read only on API 36 and up; on older versions it is 0.
            val frameTimeMillis = if (Build.VERSION.SDK_INT >= 36) backEvent.frameTimeMillis else 0L

            return BackGestureEvent(
                progress,
                touchX,
                touchY,
                swipeEdge,
                frameTimeMillis,
            )
        }

        // Turns each event into a Bundle holding only its type and timestamp, in list order; an
        // empty list gives an empty list.
        @JvmStatic
        fun toEventBundles(events: ArrayList<ProgressEvent>): ArrayList<Bundle> {
            val result = ArrayList<Bundle>()
            for (event in events) {
                val bundle = Bundle()
                bundle.putInt("event_type", event.type)
                bundle.putLong("event_timestamp", event.timestamp)
                result.add(bundle)
            }
            return result
        }

        // Awaits a Play services Task from a coroutine without blocking; a completed task is
        // resolved at once, and a pending one suspends the caller.
        @JvmStatic
        fun <T> awaitTask(task: Task<T>, continuation: Continuation<Any?>): Any? {
            // On the fast path a failed task rethrows its exception, and a cancelled task without
            // one throws CancellationException.
            if (task.isComplete) {
                val exception = task.exception
                if (exception != null) {
                    throw exception
                } else if (task.isCanceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                } else {
                    return task.result
                }
            }
            // The continuation is intercepted so that resumption goes back through the caller's
            // dispatcher, and cancellability is set up before the listener is registered.
            val cancellableContinuation = CancellableTask(1, continuation.intercepted())
            cancellableContinuation.initCancellability()
            val listener = TaskCompleteListener<T>(cancellableContinuation, 2)
            // The completion listener is registered with ImmediateExecutor.INSTANCE and is what
            // later hands the task's outcome to the cancellable wrapper.
            task.addOnCompleteListener(ImmediateExecutor.INSTANCE, listener)
            return cancellableContinuation.getResult()
        }

        // Returns null for a null handler; otherwise it creates a dynamic proxy that implements
        // only the given type, which Proxy requires to be an interface.
        @JvmStatic
        fun createProxy(
            type: Class<*>,
            handler: InvocationHandler?,
        ): Any? =
            handler?.let {
                val proxy = java.lang.reflect.Proxy.newProxyInstance(
                    ChannelHelper::class.java.classLoader,
                    arrayOf(type),
                    handler,
                )
                type.cast(proxy)
            }

        @JvmStatic
        fun checkFromToIndex(
            fromIndex: Int,
            toIndex: Int,
            size: Int,
        ) {
            // The checks run in order, so a negative fromIndex is reported as out of bounds even
            // when it is also past toIndex: (0, 6, 5) and (-1, 2, 5) throw
            // IndexOutOfBoundsException, (2, 1, 5) throws IllegalArgumentException, and (3, 3, 5)
            // passes.
            when {
                fromIndex < 0 ->
                    throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")

                toIndex > size ->
                    throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")

                fromIndex > toIndex ->
                    throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")

                else -> Unit
            }
        }

        // Returns 0 when the permission and its app op both allow this process, -1 when the
        // permission itself is denied or no package can be found, and -2 when the app op mode is
        // not MODE_ALLOWED.
        @JvmStatic
        fun checkAppOpPermission(
            context: Context,
            permission: String?,
        ): Int {
            val pid = android.os.Process.myPid()
            val uid = android.os.Process.myUid()
            var pkgName: String? = context.packageName
            // The runtime permission is checked first, so a denied permission returns -1 before
            // any app op is looked up.
            if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
                return -1
            }

            // A permission with no app op needs no further check and counts as granted.
            val op = AppOpsManager.permissionToOp(permission) ?: return 0

            // If the context reports no package name, the first package registered for this uid is
            // used.
            if (pkgName == null) {
                val pkgs = context.packageManager.getPackagesForUid(uid)
                if (pkgs == null || pkgs.isEmpty()) return -1
                pkgName = pkgs[0]
            }

            val myUid = android.os.Process.myUid()
            val myPkgName = context.packageName
            val mode =
                if (myUid != uid || myPkgName != pkgName) {
                    context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, pkgName)
                } else if (Build.VERSION.SDK_INT >= 29) {
                    val appOps = context.getSystemService(AppOpsManager::class.java)
                    val callingUid = Binder.getCallingUid()
                    var result = appOps?.checkOpNoThrow(op, callingUid, pkgName) ?: AppOpsManager.MODE_IGNORED
                    if (result == AppOpsManager.MODE_ALLOWED) {
                        val opPackageName = PackageUtils.getOpPackageName(context)
                        result = appOps?.checkOpNoThrow(op, uid, opPackageName) ?: AppOpsManager.MODE_IGNORED
                    }
                    result
                } else {
                    context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, pkgName)
                }

            // Every non-allowed mode, such as ignored, errored or default, gives the same -2.
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return -2
            }

            return 0
        }

        // Orders nulls before all non-null values, treats two nulls or the same reference as
        // equal, and otherwise uses compareTo.
        @JvmStatic
        fun <T : Comparable<T>> compareNullable(first: T?, second: T?): Int {
            if (first === second) return 0
            if (first == null) return -1
            if (second == null) return 1
            return first.compareTo(second)
        }

        // Same escaping scheme as escapeByteString, applied to the androidx datastore protobuf
        // ByteString type.
        @JvmStatic
        fun escapeProtoBytes(value: androidx.datastore.preferences.protobuf.ByteString): String {
            val sb = StringBuilder(value.size())
            for (i in 0 until value.size()) {
                val byteVal = value.byteAt(i).toInt()
                when (byteVal) {
                    34 -> sb.append("\\\"")
                    39 -> sb.append("\\'")
                    92 -> sb.append("\\\\") // Backslash is ASCII (92)
                    7 -> sb.append("\\a") // Bell character is ASCII (7)
                    8 -> sb.append("\\b") // Backspace is ASCII (8)
                    11 -> sb.append("\\v") // Vertical tab is ASCII (11)
                    12 -> sb.append("\\f") // Form feed is ASCII (12)
                    10 -> sb.append("\\n") // New line is ASCII (10)
                    13 -> sb.append("\\r") // Carriage return is ASCII (13)
                    9 -> sb.append("\\t") // Tab is ASCII (9)
                    else ->
                        if (byteVal in 0x20..0x7E) {
                            sb.append(byteVal.toChar())
                        } else {
                            // Non-printable bytes become a backslash and three octal digits of the
                            // low eight bits, so byte 0x80, read as -128, gives \200.
                            sb.append('\\')
                            sb.append(('0' + ((byteVal ushr 6) and 0x03)))
                            sb.append(('0' + ((byteVal ushr 3) and 0x07)))
                            sb.append(('0' + ((byteVal) and 0x07)))
                        }
                }
            }
            return sb.toString()
        }
    }
}
