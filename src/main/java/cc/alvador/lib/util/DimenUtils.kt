/*
 * Converts between dp and pixels using the display metrics of AppUtil.context.
 */
package cc.alvador.lib.util

import android.util.TypedValue

object DimenUtils {

    fun dpToPx(dp: Float): Int {
        val resources = AppUtil.context.resources
        // toInt truncates, so 2.5 dp at density 1.5 is 3.75 px and is returned as 3.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.displayMetrics).toInt()
    }

    fun pxToDp(px: Float): Float {
        val resources = AppUtil.context.resources
        return px / resources.displayMetrics.density
    }
}
