/*
 * Reads colors, drawables, strings and dimensions from AppUtil.context. Colors and drawables go
 * through ContextCompat; the rest use a Resources instance cached lazily on first access.
 */
package cc.alvador.lib.util

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat

object ResourceUtils {
    val resources: Resources by lazy { AppUtil.context.resources }

    fun getColor(@ColorRes id: Int): Int {
        return ContextCompat.getColor(AppUtil.context, id)
    }

    fun getDrawable(@DrawableRes id: Int): Drawable? {
        return ContextCompat.getDrawable(AppUtil.context, id)
    }

    fun getString(@StringRes id: Int): String {
        return resources.getString(id)
    }

    fun getDimension(@DimenRes id: Int): Float {
        return resources.getDimension(id)
    }

    /**
     * Unlike getDimension, this rounds to whole pixels and returns at least 1 for any nonzero
     * size, so 0.3px becomes 1.
     */
    fun getDimensionPixelSize(@DimenRes id: Int): Int {
        return resources.getDimensionPixelSize(id)
    }
}
