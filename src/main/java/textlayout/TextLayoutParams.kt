/*
 * Plain holder for paint, direction, break strategy and hyphenation frequency.
 */
package textlayout

import android.text.PrecomputedText
import android.text.TextDirectionHeuristic
import android.text.TextPaint

class TextLayoutParams(
    @JvmField val textPaint: TextPaint,
    @JvmField val textDirection: TextDirectionHeuristic,
    @JvmField val breakStrategy: Int,
    @JvmField val hyphenationFrequency: Int,
) {
    /**
     * Copies the four values out of a PrecomputedText.Params one by one.
     */
    constructor(params: PrecomputedText.Params) :
        this(params.textPaint, params.textDirection, params.breakStrategy, params.hyphenationFrequency)
}
