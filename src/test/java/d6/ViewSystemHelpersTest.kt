/*
 * Tests ChannelHelper's view and system helpers under Robolectric: text layout and padding on a
 * TextView, action-mode callback wrapping, back-event and progress-event conversion, app-op
 * permission checks and the GL texture-size query. Each test builds its own inputs on the
 * application context and checks only the helper's result. The GLES20 shadow named in @Config
 * replaces the static GL call for the whole class, so the texture query runs with no GPU.
 */
package d6

import android.Manifest
import android.app.AppOpsManager
import android.opengl.GLES20
import android.os.Process
import android.text.Layout
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.window.BackEvent
import actionmode.ActionModeCallbackWrapper
import events.ProgressEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ViewSystemHelpersTest.ShadowGLES20::class])
class ViewSystemHelpersTest {
    // The GPU is a device: this stand-in reports a maximum texture size.
    @Implements(GLES20::class)
    class ShadowGLES20 {
        companion object {
            @JvmStatic
            @Implementation
            fun glGetIntegerv(pname: Int, params: IntArray, offset: Int) {
                // Only GL_MAX_TEXTURE_SIZE writes a value, at params[offset]; any other query
                // leaves the array as the caller filled it.
                if (pname == GLES20.GL_MAX_TEXTURE_SIZE) params[offset] = 4096
            }
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun textLayoutParamsComeFromTheView() {
        val textView = TextView(context)
        textView.breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
        textView.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_FULL
        val params = ChannelHelper.createTextLayoutParams(textView)
        assertEquals(Layout.BREAK_STRATEGY_HIGH_QUALITY, params.breakStrategy)
        assertEquals(Layout.HYPHENATION_FREQUENCY_FULL, params.hyphenationFrequency)
    }

    @Test
    fun paddingFollowsTheFontMetrics() {
        val textView = TextView(context)
        val metrics = textView.paint.fontMetricsInt
        // With a metrics.top of -20, 30 is passed and the top padding comes out as 10, the part
        // beyond what the font itself needs; the bottom works the same way from metrics.bottom.
        ChannelHelper.applyTopPadding(textView, -metrics.top + 10)
        ChannelHelper.applyBottomPadding(textView, metrics.bottom + 4)
        assertEquals(listOf(10, 4), listOf(textView.paddingTop, textView.paddingBottom))
        // Passing exactly the font's own extent keeps the earlier 10 and 4 instead of resetting
        // them to zero, and a negative value is rejected with IllegalArgumentException.
        ChannelHelper.applyTopPadding(textView, -metrics.top)
        ChannelHelper.applyBottomPadding(textView, metrics.bottom)
        assertEquals(listOf(10, 4), listOf(textView.paddingTop, textView.paddingBottom))
        assertThrows(IllegalArgumentException::class.java) { ChannelHelper.applyTopPadding(textView, -1) }
        assertThrows(IllegalArgumentException::class.java) { ChannelHelper.applyBottomPadding(textView, -1) }
    }

    @Test
    fun actionModeCallbackIsKeptAndUnwrapped() {
        val textView = TextView(context)
        val callback =
            object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = true

                override fun onDestroyActionMode(mode: ActionMode?) {}
            }
        // A plain callback comes back as the same object, and unwrapping an
        // ActionModeCallbackWrapper returns the callback it holds.
        assertSame(callback, ChannelHelper.wrapActionModeCallback(callback, textView))
        assertSame(callback, ChannelHelper.unwrapActionModeCallback(ActionModeCallbackWrapper(callback, textView)))
    }

    @Test
    fun backEventValuesLandInTheirFields() {
        // BackEvent takes touchX, touchY, progress and edge in that order, and the check lists
        // progress first, so swapping any two fields fails; frameTimeMillis is 0 because this
        // constructor takes no frame time.
        val event = ChannelHelper.toBackEventCompat(BackEvent(1f, 2f, 0.5f, BackEvent.EDGE_RIGHT))
        assertEquals(listOf(0.5f, 1f, 2f), listOf(event.progress, event.touchX, event.touchY))
        assertEquals(BackEvent.EDGE_RIGHT, event.swipeEdge)
        assertEquals(0L, event.frameTimeMillis)
    }

    @Test
    fun progressEventsBecomeBundlesInOrder() {
        // Each ProgressEvent becomes one bundle, with its first value under event_type and its
        // second under event_timestamp, in list order.
        val bundles = ChannelHelper.toEventBundles(arrayListOf(ProgressEvent(1, 10L), ProgressEvent(2, 20L)))
        assertEquals(listOf(1, 2), bundles.map { it.getInt("event_type") })
        assertEquals(listOf(10L, 20L), bundles.map { it.getLong("event_timestamp") })
    }

    @Test
    fun appOpPermissionNeedsThePermissionAndItsOp() {
        // Traced: granted CAMERA gives 0, ungranted RECORD_AUDIO gives -1, granted INTERNET gives
        // 0, and CAMERA with its op set to MODE_IGNORED gives -2, so a granted permission can
        // still fail on its app op.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET)
        assertEquals(0, ChannelHelper.checkAppOpPermission(context, Manifest.permission.CAMERA))
        assertEquals(-1, ChannelHelper.checkAppOpPermission(context, Manifest.permission.RECORD_AUDIO))
        assertEquals(0, ChannelHelper.checkAppOpPermission(context, Manifest.permission.INTERNET))
        val appOps = context.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), context.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(-2, ChannelHelper.checkAppOpPermission(context, Manifest.permission.CAMERA))
    }

    @Test
    fun maxTextureSizeIsReadFromAContext() {
        // 4096 is the value the GLES20 shadow writes for GL_MAX_TEXTURE_SIZE.
        assertEquals(4096, ChannelHelper.queryMaxTextureSize())
    }
}
