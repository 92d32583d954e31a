/*
 * Draws a row of page-indicator dots as plain child Views of this LinearLayout, sized and styled
 * from XML attributes read once at construction. Either setIndicatorCount or setViewPager rebuilds
 * the dots through updateIndicators, which marks the first dot as selected. setViewPager also
 * registers a page listener that passes each selected page to setCurrentPosition, which repaints
 * the dot backgrounds.
 */
package cc.alvador.lib.widget.indircator

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.widget.LinearLayout

import cc.alvador.lib.R
import cc.alvador.lib.util.DimenUtils

class IndicatorView : LinearLayout {

    /**
     * Fallback size in pixels for the width, height and margin when the XML attribute is absent.
     */
    private val defaultSize = DimenUtils.dpToPx(5f)
    private var indicatorWidth = 0
    private var indicatorHeight = 0
    private var indicatorMargin = 0
    private var selectedDrawable = 0
    private var unselectedDrawable = 0
    private var indicatorCount = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Attributes are loaded before any dots exist, so every later rebuild uses them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        val array: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.IndicatorView
        )
        indicatorWidth = array.getDimensionPixelSize(R.styleable.IndicatorView_indicator_width, defaultSize)
        indicatorHeight = array.getDimensionPixelSize(R.styleable.IndicatorView_indicator_height, defaultSize)
        indicatorMargin = array.getDimensionPixelSize(R.styleable.IndicatorView_indicator_margin, defaultSize)
        // Both drawables fall back to the same white color resource, so without these attributes
        // the selected and unselected dots look alike.
        selectedDrawable = array.getResourceId(
            R.styleable.IndicatorView_indicator_drawableSelected,
            android.R.color.white
        )
        unselectedDrawable = array.getResourceId(
            R.styleable.IndicatorView_indicator_drawableUnselected,
            android.R.color.white
        )
        // The values are already copied into fields, so the TypedArray can be recycled here.
        array.recycle()
    }

    fun setIndicatorCount(indicatorCount: Int) {
        this.indicatorCount = indicatorCount
        updateIndicators()
    }

    private fun updateIndicators() {
        // The dots shown before are replaced. A count of zero or less adds no dots.
        removeAllViews()
        if (indicatorCount <= 0) return
        var indicator = View(context)
        indicator.setBackgroundResource(selectedDrawable)
        addView(indicator, indicatorWidth, indicatorHeight)
        // The loop runs count minus one times: a count of 3 adds two dots after the first, and a
        // count of 1 gives the empty range 2..1. Only these later dots get a left margin, so space
        // appears between dots and not before the first.
        for (i in 2..indicatorCount) {
            indicator = View(context)
            indicator.setBackgroundResource(unselectedDrawable)
            addView(indicator, indicatorWidth, indicatorHeight)
            // The params are read back after addView so that they are the LinearLayout params
            // built from the width and height, which then take the margin.
            val params: LayoutParams = indicator.getLayoutParams() as LayoutParams
            params.leftMargin = indicatorMargin
            indicator.setLayoutParams(params)
        }
    }

    fun setViewPager(vp: ViewPager) {
        val adapter: PagerAdapter = vp.getAdapter()
                ?: throw IllegalArgumentException("the ViewPager must set adapter at first")
        // The count is read once, so later changes to the adapter's item count do not rebuild the
        // dots.
        indicatorCount = adapter.count
        updateIndicators()
        registerPageListener(vp)
    }

    fun setCurrentPosition(position: Int) {
        // Positions outside 0 until indicatorCount are ignored; with 3 dots, position 3 changes
        // nothing.
        if (position < 0 || indicatorCount <= position) {
            return
        }
        selectIndicator(position)
    }

    private fun registerPageListener(pager: ViewPager) {
        // Each call adds another listener, and none is removed.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentPosition(position)
            }
        })
    }

    /**
     * Every child is repainted, not only the old and new selection.
     */
    private fun selectIndicator(index: Int) {
        val count: Int = childCount
        for (i in 0 until count) {
            val view: View = getChildAt(i)
            if (i == index) {
                view.setBackgroundResource(selectedDrawable)
            } else {
                view.setBackgroundResource(unselectedDrawable)
            }
        }
    }

}
