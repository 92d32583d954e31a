/*
 * Drives a paged list screen: a subclass supplies the first request, the adapter, item parsing and
 * the next-page URL through RecyclerDataProvider, and this fragment runs the loading. initState
 * must run first, because it wires the views and the RefreshLoadController. First visibility,
 * pull-to-refresh and the error button all call loadFirstPage, while load-more calls loadNextPage.
 * requestUrl is the shared paging state: each successful response overwrites it with getNextUrl,
 * and null means there are no further pages. Whether the adapter holds items decides if a load or
 * a failure shows as a full-page status layout or leaves the list in place.
 */
package cc.alvador.chejinjia.common.view.recycler

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.view.base.MyBaseFragment
import cc.alvador.chejinjia.common.view.refresh.ListPageView
import cc.alvador.chejinjia.common.view.refresh.RefreshLoadController
import cc.alvador.chejinjia.common.widget.CommonLoadMoreView
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView

/**
 * 基础列表
 */
abstract class BaseRecyclerFragment<D, T>(private val dataClass: Class<D>) :
        MyBaseFragment(), ListPageView, RecyclerDataProvider<D, T> {

    /**
     * Assigned in initState; reading any of these lateinit fields before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var layoutStatusView: LayoutStatusView
    private lateinit var rvList: RecyclerView
    private lateinit var refreshAndLoadMore: RefreshLoadController
    /**
     * URL of the next page, taken from the last response; null makes loadNextPage return at once.
     */
    private var requestUrl: String? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_base_recy
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        swipeRefreshLayout = findSwipeRefreshLayout()
        layoutStatusView = findLayoutStatusView()
        rvList = findRecyclerView()
        // getAdapter() is lazy, so the controller and the RecyclerView set below share the
        // one adapter instance.
        refreshAndLoadMore =
                RefreshLoadController(rvList, swipeRefreshLayout, getAdapter(), this, CommonLoadMoreView())
        swipeRefreshLayout.setColorSchemeResources(R.color.green07)
        rvList.layoutManager = LinearLayoutManager(activity)
        rvList.adapter = getAdapter()
    }

    override fun initListener() {
        super.initListener()
        // The error layout's button shows the loading layout again and retries from the first
        // page.
        layoutStatusView.setOnErrorFunButtonClickListener {
            layoutStatusView.showLoadingLayout()
            loadFirstPage()
        }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        loadFirstPage()
    }

    override fun onRefresh() = loadFirstPage()

    override fun onLoadMore() = loadNextPage()

    /**
     * Used for first display, pull-to-refresh and retry; on success it replaces the adapter data
     * rather than appending to it.
     */
    fun loadFirstPage() {
        // The full-page loading layout appears only when there is nothing to show, so a refresh
        // over existing items keeps them on screen.
        if (getAdapter().data.isEmpty()) {
            layoutStatusView.showLoadingLayout()
        }
        createRequest().bindLifecycle(this).execute(object : ModelCallback<D>(dataClass) {
            override fun onSuccess2(data: D) {
                requestUrl = getNextUrl(data)
                val items = parseItems(true, data)
                // An empty first page empties the adapter and shows the empty layout.
                if (items.isEmpty()) {
                    getAdapter().setNewData(null)
                    layoutStatusView.showEmptyLayout()
                } else {
                    setItems(items)
                }
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                // A subclass returning true from handleLoadError takes over, and the default
                // handling below is skipped.
                if (handleLoadError(true, code, message)) {
                    return
                }
                // With items already listed, a failed refresh is only a toast; with none, the
                // error layout replaces the list, and its button retries.
                if (getAdapter().data.size > 0) {
                    showToastRes(R.string.common_refresh_fail)
                } else {
                    layoutStatusView.showError(message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                // The refresh indicator is stopped here rather than in onSuccess2 or onError2.
                refreshAndLoadMore.finishRefresh()
            }
        })
    }

    /**
     * Follow-up pages are fetched with NetworkManager.get on the URL from the previous response,
     * not through createRequest.
     */
    fun loadNextPage() {
        if (requestUrl == null) {
            return
        }
        val url = requestUrl!!
        NetworkManager.get(url, true).bindLifecycle(this)
                .execute(object : ModelCallback<D>(dataClass) {
                    override fun onSuccess2(data: D) {
                        requestUrl = getNextUrl(data)
                        val items = parseItems(false, data)
                        // An empty page ends paging even if a next URL was returned.
                        if (items.isEmpty()) {
                            refreshAndLoadMore.finishLoadMoreEnd()
                            return
                        }
                        appendItems(items)
                        // Example: page two returns items and getNextUrl gives null, so the items
                        // are appended and load-more is marked ended; with a URL instead,
                        // load-more is marked finished and can fire again.
                        if (requestUrl == null) {
                            refreshAndLoadMore.finishLoadMoreEnd()
                        } else {
                            refreshAndLoadMore.finishLoadMore()
                        }
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        if (handleLoadError(false, code, message)) {
                            return
                        }
                        refreshAndLoadMore.finishLoadMoreFail()
                    }
                })
    }

    private fun setItems(items: List<T>) {
        getAdapter().setNewData(items)
        layoutStatusView.showContent()
        // A first page with no next URL is also the last, so load-more is marked ended straight
        // away.
        if (requestUrl == null) {
            refreshAndLoadMore.finishLoadMoreEnd()
        }
    }

    private fun appendItems(items: List<T>) {
        getAdapter().addData(items)
    }

    /**
     * Hook for subclasses; firstPage tells which loader failed, and returning true suppresses the
     * default toast, error layout or load-more failure.
     */
    protected open fun handleLoadError(firstPage: Boolean, code: Int, message: String) = false

    private val adapterLazy by lazy { createAdapter() }

    protected fun getAdapter() = adapterLazy

    /**
     * Open so a subclass with another layout can return its own views; view!! needs the fragment's
     * view to exist when this is called.
     */
    protected open fun findSwipeRefreshLayout(): SwipeRefreshLayout {
        return view!!.findViewById(R.id.swipeRefreshLayout)
    }

    protected open fun findRecyclerView(): RecyclerView {
        return view!!.findViewById(R.id.rvList)
    }

    protected open fun findLayoutStatusView(): LayoutStatusView {
        return view!!.findViewById(R.id.layoutStatusView)
    }
}
