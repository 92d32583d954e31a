/*
 * Base activity for a paged list. The first page comes from createRequest, and each later page is
 * fetched from the URL that getNextUrl takes from the previous response. Subclasses supply the
 * request, the adapter, next-URL extraction and item parsing. This class drives swipe-refresh, the
 * load-more footer and the loading, empty, error and content states. Views are looked up in
 * initState and configured in initData, and the first refresh runs on the first resume.
 */
package cc.alvador.chejinjia.common.view.recycler

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.view.refresh.ListPageView
import cc.alvador.chejinjia.common.view.refresh.RefreshLoadController
import cc.alvador.chejinjia.common.widget.CommonLoadMoreView
import cc.alvador.chejinjia.common.widget.TitleLayout
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import com.chad.library.adapter.base.BaseQuickAdapter

abstract class BaseRecyclerActivity<D, T>(private val dataClass: Class<D>) : MyBaseActivity(),
    ListPageView, RecyclerDataProvider<D, T> {

    /**
     * 获取 "加载更多" 的请求地址
     */
    private var requestUrl: String? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var layoutStatusView: LayoutStatusView

    private lateinit var rvList: RecyclerView

    private lateinit var refreshAndLoadMore: RefreshLoadController

    protected open val titleLayout: TitleLayout
        get() = findViewById(R.id.titleLayout)

    /**
     * This is lazy, so createAdapter first runs in initState when the controller is built, and
     * anything it depends on must be ready by then.
     */
    protected val adapter: BaseQuickAdapter<T, *> by lazy {
        createAdapter()
    }

    /**
     * These lookups can be overridden for subclasses with a different layout. They are read once,
     * in initState.
     */
    protected open fun getSwipeRefreshLayout(): SwipeRefreshLayout {
        return findViewById(R.id.swipeRefreshLayout)
    }

    protected open fun getRecyclerView(): RecyclerView {
        return findViewById(R.id.rvList)
    }

    protected open fun findLayoutStatusView(): LayoutStatusView {
        return findViewById(R.id.layoutStatusView)
    }

    override fun getLayoutID(): Int = R.layout.activity_base_recy

    override fun initState(savedInstanceState: Bundle?) {

        super.initState(savedInstanceState)
        swipeRefreshLayout = getSwipeRefreshLayout()
        layoutStatusView = findLayoutStatusView()
        rvList = getRecyclerView()

        // This activity is passed as the ListPageView, whose onRefresh and onLoadMore below route
        // to refreshData and loadMoreData.
        refreshAndLoadMore = RefreshLoadController(
            rvList,
            swipeRefreshLayout,
            adapter,
            this,
            CommonLoadMoreView()
        )
    }

    override fun initData(savedInstanceState: Bundle?) {

        super.initData(savedInstanceState)

        swipeRefreshLayout.setColorSchemeResources(R.color.green07)
        rvList.layoutManager = LinearLayoutManager(this@BaseRecyclerActivity)
        rvList.adapter = this.adapter
    }

    override fun initListener() {

        super.initListener()

        // Retry from the error layout reloads the list from the first page.
        layoutStatusView.setOnErrorFunButtonClickListener {
            layoutStatusView.showLoadingLayout()
            refreshData()
        }
    }

    override fun onFirstResume() {

        super.onFirstResume()
        refreshData()
    }

    override fun onRefresh() = refreshData()

    override fun onLoadMore() = loadMoreData()

    /**
     * 刷新数据
     */
    fun refreshData() {

        // The full-screen loading layout appears only for an empty list. When items are already
        // shown, the swipe indicator alone reflects the refresh.
        if (adapter.data.isEmpty()) {
            layoutStatusView.showLoadingLayout()
        }

        createRequest().bindLifecycle(this)
            .execute(object : ModelCallback<D>(dataClass) {

                override fun onSuccess2(data: D) {

                    // The next URL is stored before display so that displayData can tell whether
                    // this response was the last page.
                    requestUrl = getNextUrl(data)
                    val items = parseItems(true, data)
                    if (items.isEmpty()) {
                        // Clearing the adapter stops an empty result from leaving stale rows under
                        // the empty layout.
                        adapter.setNewData(null)
                        layoutStatusView.showEmptyLayout()
                    } else {
                        displayData(items)
                    }
                }

                override fun onError2(errorCode: Int, message: String) {

                    super.onError2(errorCode, message)
                    // If a subclass returns true, it has handled the error, and both the toast and
                    // the error layout are skipped.
                    if (handleRequestError(true, errorCode, message)) {
                        return
                    }
                    // When rows already exist, they are kept and a toast reports the failure. When
                    // there are none, the error layout with its retry button is shown.
                    if (adapter.data.size > 0) {
                        showToastRes(R.string.common_refresh_fail)
                    } else {
                        layoutStatusView.showError(message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // The pull-to-refresh indicator is cleared once the request has ended.
                    refreshAndLoadMore.finishRefresh()
                }
            })
    }

    /**
     * 加载更多
     */
    fun loadMoreData() {

        // The URL is null when the last page was reached or when no refresh has succeeded yet.
        if (requestUrl == null) {
            return
        }

        NetworkManager.get(requestUrl!!, true)
            .bindLifecycle(this)
            .execute(object : ModelCallback<D>(dataClass) {

                override fun onSuccess2(data: D) {

                    requestUrl = getNextUrl(data)
                    val items = parseItems(false, data)
                    // A page with items is appended, and then the footer is ended or reopened
                    // depending on whether another URL came back. An empty page ends loading even
                    // when a next URL exists.
                    if (items.isNotEmpty()) {
                        appendData(items)
                        if (requestUrl == null) {
                            refreshAndLoadMore.finishLoadMoreEnd()
                        } else {
                            refreshAndLoadMore.finishLoadMore()
                        }
                    } else {
                        refreshAndLoadMore.finishLoadMoreEnd()
                    }
                }

                override fun onError2(errorCode: Int, message: String) {
                    super.onError2(errorCode, message)
                    if (handleRequestError(false, errorCode, message)) {
                        return
                    }
                    // Unlike a failed refresh, a failed load-more only flags the footer and leaves
                    // the loaded rows in place.
                    refreshAndLoadMore.finishLoadMoreFail()
                }
            })
    }

    private fun displayData(items: List<T>) {

        adapter.setNewData(items)
        layoutStatusView.showContent()
        // For a single-page result, where the next URL is null, the footer is ended right away, so
        // no load-more follows.
        if (requestUrl == null) {
            refreshAndLoadMore.finishLoadMoreEnd()
        }
    }

    private fun appendData(items: List<T>) {
        adapter.addData(items)
    }

    /**
     * 子类可以覆写此方法，处理自定义的异常，返回值代表是否已处理，没处理会走 [BaseRecyclerActivity] 默认的异常处理逻辑
     */
    protected open fun handleRequestError(isRefresh: Boolean, errorCode: Int, message: String): Boolean {
        // Returning false by default sends every error through the default handling in refreshData
        // and loadMoreData.
        return false
    }
}
