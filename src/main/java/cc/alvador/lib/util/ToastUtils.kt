package cc.alvador.lib.util

import android.support.annotation.StringRes
import android.widget.TextView
import cc.alvador.lib.R

object ToastUtils {
    fun showShortToast(msg: String) {
        // The message is placed in tvToast, so layout_toast must hold a TextView with that id.
        cc.alvador.lib.util.ToastUtils.showCustomShort(R.layout.layout_toast).findViewById<TextView>(R.id.tvToast).text = msg
    }

    fun showShortToastRes(@StringRes msgId: Int) {
        showShortToast(ResourceUtils.getString2(msgId))
    }

    fun showLongToast(msg: String) {
        cc.alvador.lib.util.ToastUtils.showCustomLong(R.layout.layout_toast).findViewById<TextView>(R.id.tvToast).text = msg
    }
}
