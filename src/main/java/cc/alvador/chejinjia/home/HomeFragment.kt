/*
 * Shows the home screen's business list, four count tiles and a notice red dot, and sends pushes
 * and item clicks to other pages. Each load first shows the business list cached in
 * HomeDataHolder, then calls requestHomeData. The UpdateHomeBusinessSuccessEvent and
 * UpdateHomeBusinessFailEvent handlers decide whether to re-read the cache, show an error and stop
 * the refresh spinner. The flags hasCachedData, hasSyncedHome and isManualRefresh are shared
 * between loadData and those handlers. EventBus registration in initData is paired with
 * unregistering in onDestroyView, so every @Subscribe method only fires while the view exists.
 */
package cc.alvador.chejinjia.home

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import cc.alvador.chejinjia.common.event.home.UpdateHomeBusinessFailEvent
import cc.alvador.chejinjia.common.event.home.UpdateHomeBusinessSuccessEvent
import cc.alvador.chejinjia.common.event.push.PushClickedEvent
import cc.alvador.chejinjia.common.event.push.PushReceivedEvent
import cc.alvador.chejinjia.common.event.push.PushResetServerBadgeCountEvent
import cc.alvador.chejinjia.common.event.push.PushShowBadgeEvent
import cc.alvador.chejinjia.common.event.vehicle.AddVehicleEvent
import cc.alvador.chejinjia.common.model.CountSummary
import cc.alvador.chejinjia.common.model.HomeInfo
import cc.alvador.chejinjia.common.provider.IMainService
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.common.view.base.MyBaseFragment
import cc.alvador.chejinjia.home.notice.NoticeActivity
import cc.alvador.chejinjia.home.store.BusinessFollowStore
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.view.BaseDialogFragment
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/home/home")
class HomeFragment : MyBaseFragment() {

    /**
     * Becomes true once a non-empty filtered list has been put on screen. While it is false,
     * loadData reads the cache, and the success handler always reloads the list.
     */
    private var hasCachedData = false
    /**
     * Lets loadData draw the counts from the holder only once; after that, only the success
     * handler updates them.
     */
    private var hasSyncedHome = false
    /**
     * True only for pull-to-refresh, so the fail handler shows a toast just for loads the user
     * started.
     */
    private var isManualRefresh = false
    /**
     * Assigned in initData. Both the service lookup and activity are force-unwrapped there, so a
     * missing search service throws instead of leaving the dialog unset.
     */
    private lateinit var searchVehicleDialog: BaseDialogFragment
    /**
     * Start time of the current refresh, which finishRefreshDelayed uses to keep the spinner up
     * for at least 2 seconds.
     */
    private var lastRefreshTime: Long = 0

    private var homeAdapter = HomeAdapter()

    override fun getLayoutID() = R.layout.fragment_home

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        EventBus.getDefault().register(this)
        searchVehicleDialog = RouteService.getService(ISearchService::class.java)!!.getSearchView(activity!!)

        // 设置通知状态
        Observable.just("")
                .map {
                    //判断是否有未读通知
                    BusinessFollowStore.hasNoticeUnread()
                }.applySchedulers()
                .subscribe {
                    // Invisible rather than gone, so the dot keeps its space in the layout.
                    if (it) {
                        showViews(noticeRedCircle)
                    } else {
                        invisibleViews(noticeRedCircle)
                    }
                }.disposeWith(this)
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        layoutStatusView.hideErrorBackButton()
        layoutStatusView.alignLargeLoading()
        swipeRefreshLayout.setColorSchemeResources(R.color.green07)
        rvList.layoutManager = LinearLayoutManager(activity)
        rvList.adapter = homeAdapter
        // Posted so it runs after the layout is attached, and it also stamps lastRefreshTime so
        // the first spinner counts toward the 2 second minimum.
        swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = true; lastRefreshTime = System.currentTimeMillis() }
    }

    override fun initListener() {
        super.initListener()
        layoutStatusView.setOnEmptyFunButtonClickListener {
            searchVehicleDialog.show(fragmentManager!!)
        }

        ivHomeAddVehicle.onThrottledClick { searchVehicleDialog.show(fragmentManager!!) }
        // A retry from the error screen counts as automatic, so a second failure shows no toast.
        layoutStatusView.setOnErrorFunButtonClickListener {
            loadData(false)
        }
        setupAppBarListener()

        // The item is looked up in the adapter's current data, so the position always matches the
        // list last passed to setNewData.
        homeAdapter.setOnItemClickListener { _, _, position ->
            handleItemClick(homeAdapter.data[position], position)
        }

        // Only this path passes true, which enables the failure toast.
        swipeRefreshLayout.setOnRefreshListener { loadData(true) }

        llCameraCount.onThrottledClick { RouteBuilder("/home/camera").navigate(activity!!) }
        titleCamera.onThrottledClick { RouteBuilder("/home/camera").navigate(activity!!) }

        llBusinessCount.onThrottledClick { RouteBuilder("/home/business").navigate(activity!!) }
        titleBusiness.onThrottledClick { RouteBuilder("/home/business").navigate(activity!!) }

        // Safe calls mean that, if the record service is not found, the click does nothing.
        llQuoteCount.onThrottledClick { RouteService.getService(IRecordService::class.java)?.toQuoteRecord()?.navigate(activity!!) }
        titleQuote.onThrottledClick { RouteService.getService(IRecordService::class.java)?.toQuoteRecord()?.navigate(activity!!) }

        llDealCount.onThrottledClick { RouteService.getService(IRecordService::class.java)?.toDealSuccessRecord()?.navigate(activity!!) }
        titleDeal.onThrottledClick { RouteService.getService(IRecordService::class.java)?.toDealSuccessRecord()?.navigate(activity!!) }

        ivNotice.onThrottledClick { openNotice() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The spinner is forced on only when the user can see the fragment, but the data load runs on
     * every onVisible call.
     */
    override fun onVisible() {
        super.onVisible()
        if (isVisibleToUserState()) {
            swipeRefreshLayout.isRefreshing = true
        }
        loadData(false)
    }

    /**
     * 打开通知记录
     */
    private fun openNotice() {
        // Clears the dot on screen and the stored flag before navigating, so the dot stays hidden
        // when the user returns.
        invisibleViews(noticeRedCircle)
        BusinessFollowStore.setNoticeUnread(false)
        RouteBuilder("/home/notice").navigate(activity!!)
    }

    /**
     * 数量统计
     */
    private fun showCounts(counts: CountSummary) {
        tvCameraCount.text = counts.cameraCount.count.toString()
        tvBusinessCount.text = counts.businessCount.count.toString()
        tvQuoteCount.text = counts.quoteCount.count.toString()
        tvDealCount.text = counts.dealCount.count.toString()
    }

    /**
     * Replacing the adapter data also hides the add-vehicle panel and the status layout through
     * showContent.
     */
    private fun applyHomeList(list: ArrayList<HomeInfo>) {
        homeAdapter.setNewData(list)
        showContent()
    }

    // 刷新动画至少显示 2 秒
    private fun finishRefreshDelayed() {
        // Measured from lastRefreshTime, which is set where the first spinner is posted in
        // initState and at each load. Example: data arriving 500 ms after that point waits 1500 ms
        // more; at 2500 ms the spinner stops at once.
        val elapsed = System.currentTimeMillis() - lastRefreshTime
        val minDuration = 2000L
        if (elapsed < minDuration) {
            Observable.timer(minDuration - elapsed, TimeUnit.MILLISECONDS)
                    .applySchedulers()
                    .subscribe {
                        // Re-enabling is needed because showLoadingState turns pull-to-refresh
                        // off. The timer is disposed with the fragment, so it never touches a
                        // destroyed view.
                        swipeRefreshLayout.setEnabled(true)
                        swipeRefreshLayout.isRefreshing = false
                    }
                    .disposeWith(this)
        } else {
            swipeRefreshLayout.setEnabled(true)
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Only shows the panel and leaves layoutStatusView in its current state.
     */
    private fun showAddVehicleList() {
        showViews(nsvHomeAddVehicle)
    }

    private fun showErrorState(message: String) {
        goneViews(nsvHomeAddVehicle)
        layoutStatusView.showError(message)
    }

    private fun showLoadingState(message: String = "加载中...") {
        goneViews(nsvHomeAddVehicle)
        // Pull-to-refresh stays off until finishRefreshDelayed turns it back on.
        swipeRefreshLayout.setEnabled(false)
        layoutStatusView.showLoadingLayout(message)
    }

    private fun showContent() {
        goneViews(nsvHomeAddVehicle)
        layoutStatusView.showContent()
    }

    private fun setupAppBarListener() {
        // Worked example: with an app bar 600 px high and llTitle 150 px, maxOffset is 450. An
        // offset of -225 gives alpha 0.5, and offset 0 hides the title. flexLayout disappears once
        // the bar has moved more than 150 px.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val maxOffset = appBarLayout.height - llTitle.height
            val ratio = Math.abs(verticalOffset).toFloat() / maxOffset.toFloat()

            if (ratio == 0.0f) invisibleViews(llTitle) else showViews(llTitle)
            llTitle.alpha = ratio

            if (Math.abs(verticalOffset) > llTitle.height) invisibleViews(flexLayout) else showViews(flexLayout)
        })
    }

    /**
     * Requests fresh data on every call. The cache is read only until something has been shown,
     * and the counts are drawn only once. Nothing here stops the spinner, because the success and
     * fail handlers do that.
     */
    private fun loadData(manual: Boolean) {
        isManualRefresh = manual
        lastRefreshTime = System.currentTimeMillis()
        if (!hasCachedData) {
            // An empty cache shows the loading layout, which also disables pull-to-refresh. A
            // non-empty cache is shown at once and stops further cache reads.
            Observable.just("")
                    .map {
                        ArrayList(HomeDataHolder.getInstance().getBusinessList().filter { it.isShowInHomePage })
                    }
                    .applySchedulers()
                    .subscribe { list ->
                        if (list.isEmpty()) {
                            showLoadingState()
                        } else {
                            hasCachedData = true
                            applyHomeList(list)
                        }
                    }
                    .disposeWith(this)
        }

        if (!hasSyncedHome) {
            showCounts(HomeDataHolder.getInstance().getCounts())
            hasSyncedHome = true
        }

        // Runs right after the cache read is scheduled, not after it finishes.
        HomeDataHolder.getInstance().requestHomeData()
    }

    private fun handleItemClick(item: HomeInfo, position: Int) {
        // An item holding exactly one entry of type 200 opens the camera page. Any other item
        // opens the vehicle query, using the first entry's brand image.
        if (item.items.size == 1 && item.items[0].type == 200) {
            RouteBuilder("/home/camera").navigate(activity!!)
        } else {
            RouteService.getService(IVehicleService::class.java)
                    ?.toVehicleQuery(item.sf, item.hphm, item.items.first().brand_img)
                    ?.navigate(activity!!)
        }
        // Only when markBusinessRead reports a change is the row redrawn and a badge update
        // posted, so clicking a read item again sends nothing.
        if (HomeDataHolder.getInstance().markBusinessRead(item)) {
            homeAdapter.notifyItemChanged(position)
            EventBus.getDefault().post(PushShowBadgeEvent())
        }
    }

    private fun reloadHomeData() {
        // Posted before the list is re-read, so the server badge reset comes ahead of the
        // PushShowBadgeEvent below.
        EventBus.getDefault().post(PushResetServerBadgeCountEvent())
        Observable.just("")
                .map {
                    ArrayList(HomeDataHolder.getInstance().getBusinessList().filter { it.isShowInHomePage })
                }
                .applySchedulers()
                .subscribe { list ->
                    if (list.isEmpty()) {
                        // An empty result shows the add-vehicle panel but leaves hasCachedData as
                        // it was.
                        showAddVehicleList()
                    } else {
                        applyHomeList(list)
                        hasCachedData = true
                    }
                    // Every reload path ends here, so the spinner is stopped whether the list was
                    // empty or not.
                    finishRefreshDelayed()
                    EventBus.getDefault().post(PushShowBadgeEvent())
                }
                .disposeWith(this)
    }

    private fun updateNoticeBadge(message: String) {
        val topActivity = ActivityStack.getInstance().getTopActivity()
        // When NoticeActivity is already on top, the incoming notice counts as read, so the dot
        // and the stored flag are cleared instead of set.
        if (topActivity != null && topActivity is NoticeActivity) {
            invisibleViews(noticeRedCircle)
            BusinessFollowStore.setNoticeUnread(false)
        } else {
            showViews(noticeRedCircle)
            BusinessFollowStore.setNoticeUnread(true)
        }
    }

    private fun onPushNoticeClicked(message: String) {
        openNotice()
    }

    private fun onPushVehicleReceived(message: String) {
        loadData(false)
    }

    private fun onPushVehicleClicked(message: String) {
        // Clears the whole activity stack before opening the main page, then brings the app to the
        // front.
        ActivityStack.getInstance().finishAll()
        RouteService.getService(IMainService::class.java)?.toMainPage()
        AppUtil.bringToFront()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateHomeBusinessSuccessEvent(event: UpdateHomeBusinessSuccessEvent) {
        // The counts are refreshed on every success, unlike loadData, which draws them once.
        showCounts(HomeDataHolder.getInstance().getCounts())
        hasSyncedHome = true
        // The list is re-read when the event reports new data or nothing is on screen yet.
        // Otherwise the current list stays and only the spinner is stopped.
        if (event.newData) {
            reloadHomeData()
        } else if (!hasCachedData) {
            reloadHomeData()
        } else {
            finishRefreshDelayed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateHomeBusinessFailEvent(event: UpdateHomeBusinessFailEvent) {
        // With content already shown, a failure keeps it on screen. The message appears as a toast
        // only for pull-to-refresh.
        if (hasCachedData) {
            if (isManualRefresh) {
                showToast(event.message)
            }
            finishRefreshDelayed()
            return
        }

        // With nothing shown yet, the cache is tried once more. Only an empty cache leads to the
        // error screen with the event's message.
        Observable.just("")
                .map {
                    ArrayList(HomeDataHolder.getInstance().getBusinessList().filter { it.isShowInHomePage })
                }
                .applySchedulers()
                .subscribe { list ->
                    if (list.isEmpty()) {
                        showErrorState(event.message)
                    } else {
                        hasCachedData = true
                        applyHomeList(list)
                    }
                    finishRefreshDelayed()
                }
                .disposeWith(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddVehicleEvent(event: AddVehicleEvent) {
        loadData(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushReceivedEvent(event: PushReceivedEvent) {
        // The push payload is parsed as JSON. Only type 100 (notice dot) and type 200 (reload) are
        // handled, and other types are ignored.
        val type = JSONObject(event.data).getInt("type")
        when (type) {
            100 -> updateNoticeBadge(event.data)
            200 -> onPushVehicleReceived(event.data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushClickEvent(event: PushClickedEvent) {

        // Same type switch as for received pushes. Here 100 opens the notice page and 200 brings
        // the app to the main page.
        val type = JSONObject(event.data).getInt("type")
        when (type) {
            100 -> onPushNoticeClicked(event.data)
            200 -> onPushVehicleClicked(event.data)
        }
    }
}
