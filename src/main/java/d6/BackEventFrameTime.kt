package d6

import android.window.BackEvent

// BackEvent.getFrameTimeMillis exists from API 36 on, above the SDK that this library compiles
// against. Only callers on API 36 and above read it; there it is the platform's own method.
val BackEvent.frameTimeMillis: Long
    get() = BackEvent::class.java.getMethod("getFrameTimeMillis").invoke(this) as Long
