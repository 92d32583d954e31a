/*
 * Makes the status bar transparent or colored on Lollipop and later, and does nothing on older
 * versions. It also reads the navigation bar height from the framework's dimension resource.
 */
package cc.alvador.lib.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorInt
import android.view.View

object StatusBarUtils {

    fun setTranslucentStatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = activity.window.decorView
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets fixed.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = color
        }
    }

    fun getNavigationBarHeight(): Int {
        val resources = AppUtil.context.resources
        // If the framework lacks this resource, getIdentifier returns 0 and the next call throws
        // Resources.NotFoundException.
        val resourceId = resources.getIdentifier(
            "navigation_bar_height",
                "dimen", "android"
        )
        return resources.getDimensionPixelSize(resourceId)

    }
}
