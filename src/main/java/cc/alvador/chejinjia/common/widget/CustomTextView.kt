/*
 * TextView that draws with one of three asset fonts, picked by index from the custom_typeface
 * attribute or from setCustomTypeface. The Typeface objects are built once, lazily, and the
 * companion shares them across all instances.
 */
package cc.alvador.chejinjia.common.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.TextView
import cc.alvador.chejinjia.common.R
import cc.alvador.lib.util.AppUtil

/**
 * 自定义字体的TextView
 */
class CustomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TextView(context, attrs, defStyleAttr) {

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
        // Without the attribute, index 2 is used, which is the last entry in fontFiles.
        val type = ta.getInt(R.styleable.CustomTextView_custom_typeface, 2)
        setTypeface(type)
        ta.recycle()
    }

    /**
     * 设置字体
     */
    fun setCustomTypeface(type: Int) {
        // Indices outside 0..2 are ignored and the current typeface stays.
        if (fontFiles.indices.contains(type)) {
            setTypeface(type)
        }
    }

    private fun setTypeface(type: Int) {
        setTypeface(typefaceArray[type])
        // Index 1 is also stroked with a thin outline in the text colour, which draws the glyphs
        // heavier.
        if (type == 1) {
            this.paint.style = Paint.Style.FILL_AND_STROKE
            this.paint.strokeWidth = 0.55F
        }
    }

    companion object {
        private val fontFiles = listOf("DINOT-Bold.ttf", "DINOT-Medium.ttf", "DINOT-Regular.ttf")

        /**
         * The SparseArray keys equal the positions in fontFiles, so a type index maps straight to
         * its font.
         */
        private val typefaceArray: SparseArray<Typeface> by lazy {
            val fontArray = SparseArray<Typeface>()
            fontFiles.forEachIndexed { index, font ->
                fontArray.append(index, Typeface.createFromAsset(AppUtil.context.assets, "fonts/$font"))
            }
            fontArray
        }
    }
}
