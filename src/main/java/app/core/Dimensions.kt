package app.core

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Converts dp to pixels with the screen's density.
 */
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
