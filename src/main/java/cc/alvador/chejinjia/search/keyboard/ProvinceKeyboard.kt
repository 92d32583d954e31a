/*
 * A province picker. initViews collects every direct TextView child of the province container
 * except cancel, and gives each one a throttled click that passes its label to
 * provinceSelectListener and then hides the keyboard. selectProvince repaints all collected keys,
 * green for the one whose label matches and the default selector for the rest, and then shows the
 * keyboard. Because highlighting walks childList, initViews must have run before selectProvince.
 */
package cc.alvador.chejinjia.search.keyboard

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.common.widget.keyboard.BaseKeyboard
import cc.alvador.chejinjia.search.R
import cc.alvador.lib.ext.onThrottledClick

/**
 * 省份键盘
 */
class ProvinceKeyboard : BaseKeyboard {
    private lateinit var childList: ArrayList<TextView>
    /**
     * When this is null, tapping a province only hides the keyboard.
     */
    var provinceSelectListener: ((value: String) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutID(): Int = R.layout.keyboard_province

    override fun initViews(savedInstanceState: Bundle?) {
        childList = ArrayList()
        collectProvinceViews(findViewById<ConstraintLayout>(R.id.clProvince))
    }

    override fun setupListeners() {
        super.setupListeners()
        findViewById<CustomTextView>(R.id.ivCancel).onThrottledClick { hide() }
    }

    /**
     * 高亮指定省份并显示键盘
     */
    fun selectProvince(province: String) {
        highlightProvince(province)
        show()
    }

    private fun collectProvinceViews(clProvince: ViewGroup) {
        for (i in 0 until clProvince.childCount) {
            val child = clProvince.getChildAt(i)
            if (child is TextView && child.id != R.id.ivCancel) {
                childList.add(child)
                child.onThrottledClick { notifyProvinceSelected(child) }
            }
        }
    }

    private fun notifyProvinceSelected(view: View) {
        // The label is turned into a String before it goes to the listener, so the listener never
        // holds the view's CharSequence.
        provinceSelectListener?.invoke((view as TextView).text.toString())
        hide()
    }

    /**
     * Every key is reset on each call, so a previous highlight never lingers. If no label matches,
     * all keys end up with the default selector.
     */
    private fun highlightProvince(text: String) {
        for (tv in childList) {
            // This is an exact label match: for example, "粤" highlights only the key labelled "粤".
            if (tv.text == text) {
                tv.setBackgroundResource(R.drawable.bg_search_keyboard_province_green)
            } else {
                tv.setBackgroundResource(R.drawable.sl_search_keyboard_province)
            }
        }
    }
}
