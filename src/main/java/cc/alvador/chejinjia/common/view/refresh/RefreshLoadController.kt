/*
 * Coordinates a SwipeRefreshLayout with a BaseQuickAdapter's load-more so the two never run
 * together: starting one disables the other, and the finish methods re-enable it. Listeners are
 * bound in the constructor. After ListPageView fetches, the caller must call the finish method
 * that matches the outcome.
 */
package cc.alvador.chejinjia.common.view.refresh

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import cc.alvador.chejinjia.common.widget.CommonLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter

class RefreshLoadController(
        private val rvList: RecyclerView,
        private val swipeRefreshLayout: SwipeRefreshLayout,
        private val adapter: BaseQuickAdapter<*, *>,
        private val listPageView: ListPageView,
        private val loadMoreView: CommonLoadMoreView) {

    init {
        bindListeners()
    }

    /**
     * Restores the load-more that the refresh listener switched off.
     */
    fun finishRefresh() {
        swipeRefreshLayout.isRefreshing = false
        adapter.setEnableLoadMore(true)
    }

    /**
     * Each load-more finish re-enables the pull-to-refresh that the load-more listener disabled,
     * whatever the outcome.
     */
    fun finishLoadMore() {
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
    }

    fun finishLoadMoreEnd() {
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreEnd()
        loadMoreView.setLoadMoreEndGone(true)
    }

    fun finishLoadMoreFail() {
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreFail()
    }

    private fun bindListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            // Load-more is disabled first so a scroll during refresh cannot start a second,
            // overlapping fetch.
            adapter.setEnableLoadMore(false)
            listPageView.onRefresh()
        }

        adapter.setLoadMoreView(loadMoreView)
        // This keeps load-more from firing when the first page does not fill the RecyclerView.
        adapter.disableLoadMoreIfNotFullPage(rvList)
        adapter.setOnLoadMoreListener({
            // Refresh is disabled until one of the load-more finish methods runs.
            swipeRefreshLayout.isEnabled = false
            listPageView.onLoadMore()
        }, rvList)
    }
}
