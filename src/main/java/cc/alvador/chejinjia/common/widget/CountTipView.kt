/*
 * Shows a message count as a small badge whose text shrinks as the number of digits grows and
 * which hides itself when the count is zero or less.
 */
package cc.alvador.chejinjia.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * 计数式小圆点
 */
class CountTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TextView(context, attrs, defStyleAttr) {
    /**
     * 根据计数的大小及计数显示消息数（1-9,10-99,99+）
     *
     * @param count Int 消息数量，小于等于0时不显示
     */
    fun setCount(count: Int) {
        when {
            // INVISIBLE rather than GONE keeps the badge's space in the layout. Examples: 5 shows
            // at 12sp, 42 at 10sp, and 150 as 99+ at 8sp.
            count <= 0 -> visibility = View.INVISIBLE
            count in 1..9 -> {
                text = "$count"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                visibility = View.VISIBLE
            }
            count in 10..99 -> {
                text = "$count"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                visibility = View.VISIBLE
            }
            count >= 100 -> {
                text = "99+"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                visibility = View.VISIBLE
            }
        }
    }
}
