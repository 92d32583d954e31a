/*
 * RecyclerView decoration that draws optional top and bottom lines on items, set up by chained
 * calls that fill one shared Y_DividerBuilder.
 */
package cc.alvador.lib.widget.recyclerview

import android.support.annotation.ColorInt

import cc.alvador.lib.util.AppUtil

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class SideLineDecoration : Y_DividerItemDecoration {

    /**
     * The application context comes from AppUtil, so callers pass no context.
     */
    constructor() : super(AppUtil.context)

    private val builder = Y_DividerBuilder()

    /**
     * 顶部线
     */
    fun addTopLine(
        thickness: Float,
        @ColorInt color: Int,
        paddingStart: Float = 0f,
        paddingEnd: Float = 0f
    ): SideLineDecoration {
        builder.setTopSideLine(true, color, thickness, paddingStart, paddingEnd)
        return this
    }

    /**
     * 底部线
     */
    fun addBottomLine(
        thickness: Float,
        @ColorInt color: Int,
        paddingStart: Float = 0f,
        paddingEnd: Float = 0f
    ): SideLineDecoration {
        builder.setBottomSideLine(true, color, thickness, paddingStart, paddingEnd)
        return this
    }

    override fun getDivider(position: Int): Y_Divider {

        // A new divider is built on each call from the builder's current settings, and every
        // position gets the same one, so lines added later apply to all items.
        return builder.create()
    }
}
