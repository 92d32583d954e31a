/*
 * Long-click listener that reports every long press as handled.
 */
package cc.alvador.chejinjia.h5.base

import android.view.View

object ConsumingLongClickListener: View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return true
    }

}
