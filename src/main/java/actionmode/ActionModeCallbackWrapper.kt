package actionmode

import android.view.ActionMode
import android.widget.TextView

// Passes every call to the callback it wraps.
class ActionModeCallbackWrapper(
    @JvmField val wrapped: ActionMode.Callback,
    @JvmField val textView: TextView,
) : ActionMode.Callback by wrapped
