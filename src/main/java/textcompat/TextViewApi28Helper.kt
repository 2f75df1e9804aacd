/*
 * Static pass-throughs to TextView and ICU properties, each one call with no checks.
 */
package textcompat

import android.icu.text.DecimalFormatSymbols
import android.text.PrecomputedText
import android.widget.TextView

// Calls that exist from API 28 on, kept apart so that older callers never load them.
object TextViewApi28Helper {
    /**
     * Returns the view's current text metrics, which PrecomputedText can take.
     */
    @JvmStatic
    fun getTextMetricsParams(textView: TextView): PrecomputedText.Params = textView.textMetricsParams

    /**
     * digitStrings gives the locale's ten digit strings, zero through nine.
     */
    @JvmStatic
    fun getDigitStrings(symbols: DecimalFormatSymbols): Array<String> = symbols.digitStrings

    @JvmStatic
    fun setFirstBaselineToTopHeight(
        textView: TextView,
        px: Int,
    ) {
        textView.firstBaselineToTopHeight = px
    }
}
