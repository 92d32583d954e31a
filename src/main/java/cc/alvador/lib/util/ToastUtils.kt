/*
 * Shows toasts whose content is an inflated layout. The text methods fill R.id.tvToast in
 * R.layout.layout_toast, while showCustomShort and showCustomLong return the inflated view for the
 * caller to fill.
 */
package cc.alvador.lib.util

import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cc.alvador.lib.R

object ToastUtils {
    fun showShortToast(msg: String) {
        // The text is set after show() has queued the toast, but the same view object is
        // displayed, so the text still appears.
        showCustomShort(R.layout.layout_toast).findViewById<TextView>(R.id.tvToast).text = msg
    }

    fun showShortToastRes(@StringRes msgId: Int) {
        showShortToast(ResourceUtils.getString(msgId))
    }

    fun showLongToast(msg: String) {
        showCustomLong(R.layout.layout_toast).findViewById<TextView>(R.id.tvToast).text = msg
    }

    fun showCustomShort(@LayoutRes layoutId: Int): View = showCustom(layoutId, Toast.LENGTH_SHORT)

    fun showCustomLong(@LayoutRes layoutId: Int): View = showCustom(layoutId, Toast.LENGTH_LONG)

    /**
     * 以布局为内容显示Toast，返回布局的View以便设置内容
     */
    private fun showCustom(@LayoutRes layoutId: Int, duration: Int): View {
        // Inflated with no parent, so the layout's root layout parameters are not applied; the
        // view is returned after show().
        val view = LayoutInflater.from(AppUtil.context).inflate(layoutId, null)
        Toast(AppUtil.context).apply {
            this.view = view
            this.duration = duration
        }.show()
        return view
    }
}
