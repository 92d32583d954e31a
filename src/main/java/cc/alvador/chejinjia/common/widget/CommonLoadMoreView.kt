/*
 * Gives BaseLoadMoreView the footer layout and the ids of its loading, end and failure views. It
 * keeps a reference to the most recently bound holder, stored after the base class has bound it.
 */
package cc.alvador.chejinjia.common.widget

import cc.alvador.chejinjia.common.R
import cc.alvador.lib.widget.recyclerview.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.BaseViewHolder

class CommonLoadMoreView : BaseLoadMoreView() {

    private var lastHolder: BaseViewHolder? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_load_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.tvLoading
    }

    override fun getLoadEndViewId(): Int {
        return R.id.tvEnd
    }

    override fun getLoadFailViewId(): Int {
        return R.id.tvFail
    }

    override fun convert(holder: BaseViewHolder) {
        super.convert(holder)
        lastHolder = holder
    }
}
