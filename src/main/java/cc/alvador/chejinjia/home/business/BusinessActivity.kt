/*
 * Shows a paged list of business opportunities with today, yesterday and older date labels, a
 * floating date label kept in step with scrolling, and a slide-down panel for choosing which
 * business types to follow. setupRecyclerView loads the follow list from BusinessFollowStore, and
 * saveFollowState turns it into businessFollowArray, which createRequest and getNextUrl send with
 * every page request. Each page goes through parseItems, which labels dates and recomputes the
 * per-type counts and the header summary. The panel snapshots the follow list when it opens;
 * closing it either saves the edits or restores the snapshot, and confirming rebuilds the array
 * and reloads. Swiping a row toggles its sign-in state through a request that updates only that
 * row.
 */
package cc.alvador.chejinjia.home.business

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.api.HomeRequests
import cc.alvador.chejinjia.home.reception.BusinessInfo
import cc.alvador.chejinjia.home.reception.BusinessPage
import cc.alvador.chejinjia.home.store.BusinessFollowStore
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AnimUtils
import cc.alvador.lib.util.DateUtils
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import cc.alvador.lib.view.BaseDialogFragment
import cc.alvador.lib.widget.recyclerview.SideLineDecoration
import cc.alvador.lib.widget.recyclerview.swipe.SwipeMenuLayout

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Observable

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_business.*

import org.jetbrains.anko.doAsync
import org.json.JSONArray
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Description: 商机主页面
 */
@Route(path = "/home/business")
class BusinessActivity :
    BaseRecyclerActivity<BusinessPage, BusinessPage.BusinessRecord>(BusinessPage::class.java) {
    //寻车弹窗
    private lateinit var searchVehicleDialog: BaseDialogFragment

    //是否显示今日标签
    private var isTodayLabelShown = false

    //是否显示昨日标签
    private var isYesterdayLabelShown = false

    //是否显示前天标签
    private var isTwoDaysAgoLabelShown = false
    //跟进面板数据是否已展开
    private var isPanelExpanded = false
    //列表布局状态是否允许展开关注面板
    private var canShowFollowPanel = false
    //头部view
    private lateinit var headerView:View
    //日期分类标签距顶部的偏移量
    private val topOffset = DimenUtils.dpToPx(60f)
    //展开关注商机的条目数据适配器
    private val followAdapter = BusinessFollowAdapter(true)
    //面板数据原始值，面板开启处初始化
    private var originalFollowList:List<BusinessInfo> = ArrayList()
    //商机关注数组，需要传给商机列表请求接口
    private var businessFollowArray = JSONArray()

    companion object {}

    override fun getLayoutID(): Int = R.layout.activity_business

    /*=================================================recycleview部分===================================================*/
    /**
     * 数据请求器，需重写
     */
    override fun createRequest(): RequestBuilder<*> =
        HomeRequests.shangjiRequest(businessFollowArray.toString())

    /**
     * 列表适配器，需重写
     */
    override fun createAdapter(): BaseQuickAdapter<BusinessPage.BusinessRecord, *> =
        BusinessAdapter()

    /**
     * 获取下一页请求的url，需重写
     */
    override fun getNextUrl(data: BusinessPage): String? =
        if (data.next_page_url == null) null else data.next_page_url + "&businessNumber=${businessFollowArray}"

    /**
     * 数据分割器
     * @param isRefresh true  刷新
     * @param isRefresh false 加载更多
     */
    override fun parseItems(isRefresh: Boolean, data: BusinessPage): MutableList<BusinessPage.BusinessRecord> {
        // Flags are reset only on refresh, so on load-more they carry over and each label appears
        // once across the whole list. For example, if page 1 already labelled "今日", no today item
        // on page 2 gets a label.
        if (isRefresh) resetLabelFlags() //刷新重新标记
        // Labels are written into the page's items in place, before the same list is returned to
        // the base class.
        markDateCategories(data)
        // Counts are taken from every page response, including load-more pages, so the panel and
        // header show the figures from the latest response.
        updateBusinessCounts(data)
        //更新时间区域标题栏,刷新后默认第一条
        if (isRefresh && data.data.isNotEmpty()) tvCurBusinessTimeCategary.text = data.data.first().businessDateCategary
        return data.data
    }


    /**
     * 初始化模块时数据
     * @param bundle Bundle?
     */
    override fun initState(bundle: Bundle?) {
        // The `!!` makes a missing ISearchService registration fail here, instead of when the
        // empty-state button is tapped.
        super.initState(bundle)
        //初始化寻车dialog
        searchVehicleDialog =
            RouteService.getService(ISearchService::class.java)!!.getSearchView(this)
    }

    /**
     * 初始化界面时数据
     * @param savedInstanceState Bundle? 状态
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        //状态栏颜色
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.bgTitle))

        // The empty state's button opens the search dialog through the listener set in
        // initListener.
        layoutStatusView.showEmpty(
            R.drawable.ic_business_load_empty_business,
            "暂无商机",
            "添加更多车辆，一大波商机正在靠近..."
        )
        layoutStatusView.setEmptyFunButtonText("添加客户")
        layoutStatusView.showEmptyFunButton()

        // Inflating with rvList as the parent but without attaching lets the adapter own the
        // header view. headerView is lateinit, so it must be set before the click listener and the
        // scroll check read it.
        headerView =
                LayoutInflater.from(this).inflate(R.layout.header_business, rvList, false)

        // 添加Header
        adapter.addHeaderView(headerView)
        // Sets up the follow panel's list, not the main list, and also fills businessFollowArray
        // from the stored follow choice.
        setupRecyclerView()
    }

    /**
     * 初始化监听
     */
    override fun initListener() {
        super.initListener()
        // The title's right image and the header both open the statistics page, passing the follow
        // list as JSON under "follow".
        titleLayout.setOnRightImageClick {
            //跳转统计页面，传输关注数据
            RouteBuilder("/home/businessStatistics")
                .withString("follow", GsonUtils.toJson(followAdapter.data))
                .navigate(this)
        }
        headerView.onThrottledClick {
            //跳转统计页面,传输关注数据
            RouteBuilder("/home/businessStatistics")
                .withString("follow", GsonUtils.toJson(followAdapter.data))
                .navigate(this)
        }
        // Tapping a row flips its isFollow flag in place. The row with businessNumber -1 is the
        // "全部" row, and the code expects it at index 0, where setupRecyclerView puts it in the
        // default list.
        followAdapter.setOnItemClickListener { _, _, position ->
            val clickItem = followAdapter.data[position]
            clickItem.isFollow = !clickItem.isFollow
            // Turning "全部" on or off copies its new state to every row. Turning every type on one
            // by one does not set "全部", but isAllFollowed still counts that case as all.
            if (clickItem.businessNumber == -1) {
                // "全部"选项特殊处理
                followAdapter.data.forEach { it.isFollow = clickItem.isFollow }
                followAdapter.notifyDataSetChanged()
            } else {
                val allItem = followAdapter.data.first()
                // Turning a type off while "全部" is on clears "全部" too, and redraws row 0 as well
                // as the tapped row.
                if (allItem.isFollow && !clickItem.isFollow) {
                    allItem.isFollow = false
                    followAdapter.notifyItemChanged(0)
                }
                followAdapter.notifyItemChanged(position)
            }
        }
        // The position is used as an index into adapter.data. The sign callbacks add
        // headerLayoutCount back when they notify the RecyclerView.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.flRight) {
                (view.parent as SwipeMenuLayout).closeMenu()
                val businessInfo = adapter.data[position]
                // isSign 1 means signed in, so this tap cancels it; any other value sends a
                // sign-in.
                if (businessInfo.isSign == 1) {//已签到
                    cancelSign(businessInfo.sj_id, position)
                } else {//未签到
                    sendSign(businessInfo.sj_id, position)
                }
            } else if (view.id == R.id.clContent) {
                val businessInfo = adapter.data[position]
                //跳转商机详情页
                when (businessInfo.business_number){
                    310,320->{//商机为年检与车险，调用产品详情页面
                        RouteService.getService(IProductService::class.java)?.toProductDetailPage(supportFragmentManager,businessInfo.business_number,businessInfo.sf,businessInfo.hphm,"business"){
                            it.navigate(this)
                        }
                    }
                    610,660->{
                        RouteService.getService(IRecordService::class.java)?.toRecordDetail(businessInfo.business_number,"",businessInfo.report_number,1,"business")?.navigate(this)
                    }
                    else->{
                        RouteService.getService(IHomeService::class.java)?.toBusinessPage(businessInfo.business_number,businessInfo.sf,businessInfo.hphm,"business")?.navigate(this)
                    }
                }
            }
        }
        // On each scroll, the listener first moves the floating date label, then updates its text.
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 检查当前可见的第一个条目
                if (rvList.childCount == 0) return
                // The header is treated as on screen when headerView is the first child of the
                // first visible row, which is the adapter's header container.
                val firstItemView = rvList.getChildAt(0)
                if (firstItemView is ViewGroup && firstItemView.childCount > 0 &&
                    firstItemView.getChildAt(0) == headerView) {
                    val layoutParams =
                            tvCurBusinessTimeCategary.layoutParams as FrameLayout.LayoutParams
                    // The header's y goes negative as it scrolls up, so the label moves up with
                    // it. For example, with topOffset at 180 px and the header at y = -50, the top
                    // margin becomes 130 px.
                    val top = topOffset + firstItemView.y.toInt()
                    layoutParams.setMargins(
                        layoutParams.leftMargin, top,
                        layoutParams.rightMargin, layoutParams.bottomMargin)
                    tvCurBusinessTimeCategary.layoutParams = layoutParams
                } else {
                    //判断margin不为0，再设置，防止不停重新渲染
                    val layoutParams =
                            tvCurBusinessTimeCategary.layoutParams as FrameLayout.LayoutParams
                    // Writing layoutParams requests a new layout, so it is skipped when the margin
                    // is already 0. Otherwise every scroll event past the header would relayout
                    // the label.
                    if (layoutParams.topMargin != 0) {
                        layoutParams.setMargins(
                            layoutParams.leftMargin, 0,
                            layoutParams.rightMargin, layoutParams.bottomMargin)
                        tvCurBusinessTimeCategary.layoutParams = layoutParams
                    }
                }
                // 更新时间分类标签
                Observable.just("")
                    .map {
                        val manager = rvList.layoutManager as LinearLayoutManager
                        // Subtracting the header count turns the adapter position into a data
                        // index. While the header is the first visible row, this gives -1, which
                        // fails the range check.
                        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition() - adapter.headerLayoutCount
                        val lastIndex = adapter.data.size - 1
                        if (firstVisibleItemPosition in 0..lastIndex) {
                            // Only the first item of each category carries a label, so the code
                            // walks backwards to the nearest labelled item. For example, if the
                            // first visible index is 5 and items 0 and 3 are labelled "今日" and
                            // "昨日", the result is "昨日".
                            for (i in firstVisibleItemPosition downTo 0) {
                                val item = adapter.data[i]
                                if (item.businessDateCategary.isNotEmpty()) {
                                    return@map item.businessDateCategary
                                }
                            }
                        }
                        // Throwing sends the chain to the empty error handler, which leaves the
                        // label text unchanged. One subscription is created per scroll event, and
                        // each is disposed with the activity.
                        throw Exception()
                    }
                    .applySchedulers()
                    .subscribe({timeCategory->
                        tvCurBusinessTimeCategary.text = timeCategory
                    },{
                    }).disposeWith(this@BusinessActivity)
            }
        })
        //面板开启
        llTitle.onThrottledClick {
            // The panel opens only when the last layout state reported by layoutStatusView was
            // empty or content.
            if (canShowFollowPanel)
                showFollowPanel()
        }
        //面板关闭
        ivClose.onThrottledClick {
            // Closing without confirming puts the snapshot taken when the panel opened back in
            // place, which discards any toggles.
            togglePanel(false)
        }
        flBusinessFollow.onThrottledClick {
            // Tapping the backdrop behaves the same as the close button.
            togglePanel(false)
        }
        //确定后，执行关注更改
        btnConfirm.onThrottledClick {
            // The order matters. togglePanel saves the list and updates the title. The main list
            // is cleared. saveFollowState rebuilds businessFollowArray from the edited flags. Only
            // then does refreshData run, so createRequest reads the new array.
            togglePanel(true)
            adapter.setNewData(null)
            saveFollowState()
            refreshData()
            //重置日期分类标签到顶部
            val layoutParams =
                    tvCurBusinessTimeCategary.layoutParams as FrameLayout.LayoutParams
            // The reloaded list starts with the header at the top, so the label goes back to its
            // offset below the header.
            layoutParams.setMargins(
                layoutParams.leftMargin, topOffset,
                layoutParams.rightMargin, layoutParams.bottomMargin)
            tvCurBusinessTimeCategary.layoutParams = layoutParams
        }

        //寻车跳转
        layoutStatusView.setOnEmptyFunButtonClickListener {
            searchVehicleDialog.show(supportFragmentManager)
        }
        //根据布局状态判断是否允许展开关注面板
        layoutStatusView.setOnLayoutChangeListener {
            // The lambda's receiver is the new layout state. Loading and error states block the
            // panel; only content and empty states allow it.
            canShowFollowPanel =
                this == LayoutStatusView.STATE_CONTENT || this == LayoutStatusView.STATE_EMPTY
        }
    }

    /*===================================================内部部分========================================================*/
    /**
     * 重置日期标签显示状态
     */
    private fun resetLabelFlags() {
        isTodayLabelShown = false
        isYesterdayLabelShown = false
        isTwoDaysAgoLabelShown = false
    }

    /**
     * 标记时间分类
     * @param page BusinessPage
     */
    private fun markDateCategories(page: BusinessPage) {
        // 使用DateUtils获取日期范围
        val todayStart = DateUtils.startOfDay(System.currentTimeMillis())
        // One millisecond before today's start falls on yesterday, so its start of day is
        // yesterday's start. Anything earlier goes into the "2天前" bucket.
        val yesterdayStart = DateUtils.startOfDay(todayStart - 1)
        // 遍历数据项标记类别
        page.data.forEach { item ->
            //毫秒时间戳
            val timeMillis = if (item.time_int.toString().length < 13) item.time_int * 1000 else item.time_int
            // Only the first item met in each bucket, in list order, gets a label. Every other
            // item keeps whatever businessDateCategary it already had.
            when {
                timeMillis >= todayStart -> {
                    if (!isTodayLabelShown) {
                        isTodayLabelShown = true
                        item.businessDateCategary = "今日"
                    }
                }
                timeMillis >= yesterdayStart -> {
                    if (!isYesterdayLabelShown) {
                        isYesterdayLabelShown = true
                        item.businessDateCategary = "昨日"
                    }
                }
                else -> {
                    if (!isTwoDaysAgoLabelShown) {
                        isTwoDaysAgoLabelShown = true
                        item.businessDateCategary = "2天前"
                    }
                }
            }
        }
    }

    /**
     * 更新商机数量
     * @param page BusinessPage
     */
    private fun updateBusinessCounts(page: BusinessPage) {
        val followList = followAdapter.data
        // Each type row takes its count from the page field matching its business number. The "全部"
        // row and any unknown number are left unchanged here.
        followList.forEach { item ->
            when (item.businessNumber) {
                680 -> item.businessCount = page.licenseCount
                670 -> item.businessCount = page.birthdayCount
                660 -> item.businessCount = page.extendWarrantyCount
                610 -> item.businessCount = page.violationCount
                320 -> item.businessCount = page.carInsuranceCount
                310 -> item.businessCount = page.njCount
            }
        }
        // The "全部" row is zeroed before summing so its old total is not added in. For example,
        // type counts 3, 5, 0, 2, 0 and 1 give 11.
        followAdapter.data.first().businessCount = 0
        val businessTotalCount = followAdapter.data.sumOf { it.businessCount }
        followAdapter.data.first().businessCount = businessTotalCount
        followAdapter.notifyDataSetChanged()
        updateSummary(page.arrivalCount)
    }

    /**
     * 更新头部汇总数据
     */
    private fun updateSummary(totalArrivals: Int) {
        // The summary adds up every type when all are followed, or when none are, because
        // isAllFollowed is true in both cases. Otherwise it adds only the followed types. The "全部"
        // row is always excluded so nothing is counted twice.
        val isAllFollowed = isAllFollowed()
        var summaryBusinessCount = 0
        followAdapter.data.filter { (it.businessNumber != -1) }.forEach {
            if (isAllFollowed) {
                summaryBusinessCount += it.businessCount
            } else {
                if (it.isFollow) summaryBusinessCount += it.businessCount
            }
        }
        // 更新UI显示
        if (isAllFollowed) {
            tvFollowBusinessType.text = "全部商机"
        } else {
            tvFollowBusinessType.text = "关注商机"
        }
        tvFollowBusinessCount.text = summaryBusinessCount.toString()
        tvCameraBusinessCount.text = totalArrivals.toString()
        // 计算到达比例
        val arrivalRatio = if (summaryBusinessCount > 0) {
            (totalArrivals.toFloat() / summaryBusinessCount) * 100
        } else 0f
        // 格式化显示
        if (arrivalRatio>= 1f) {
            // For example, 4 arrivals over 50 business items gives 8, shown as "8%". 1 over 200
            // gives 0.5, shown as "0.5%". The ratio is not capped and can go above 100.
            tvPercentage.text = "${Math.round(arrivalRatio)}%"
        } else {
            tvPercentage.text = "${String.format("%.1f", arrivalRatio)}%"
        }
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        recyBusinessFollow.layoutManager = LinearLayoutManager(this)
        recyBusinessFollow.adapter = followAdapter
        recyBusinessFollow.addItemDecoration(
            SideLineDecoration().addBottomLine(
                10f,
                ResourceUtils.getColor(R.color.bgTitle)
            )
        )
        // An empty store is seeded with the "全部" row at index 0, followed by six business types,
        // each with BusinessInfo's default follow flag.
        val data = BusinessFollowStore.getFollowList()
        if (data.isEmpty()){
            data.add(0,BusinessInfo().apply { businessNumber=-1 })
            data.add(BusinessInfo().apply { businessNumber=320 })
            data.add(BusinessInfo().apply { businessNumber=310 })
            data.add(BusinessInfo().apply { businessNumber=610 })
            data.add(BusinessInfo().apply { businessNumber=660 })
            data.add(BusinessInfo().apply { businessNumber=670 })
            data.add(BusinessInfo().apply { businessNumber=680 })
        }
        followAdapter.setNewData(data)
        updateTitle()
        // Fills businessFollowArray from the loaded flags, because createRequest and getNextUrl
        // read that field.
        saveFollowState()
    }

    /**
     * 保存关注状态
     */
    private fun saveFollowState() {
        // The "全部" row is never sent. If all types are followed, or none are, every type number
        // goes into the array. For example, following only 320 and 610 sends [320,610].
        val isAllFollowed = isAllFollowed()
        val jsonArray = JSONArray()
        followAdapter.data.filter { (it.businessNumber != -1) }.forEach {
            if (isAllFollowed) {
                jsonArray.put(it.businessNumber)
            } else {
                if (it.isFollow) jsonArray.put(it.businessNumber)
            }
        }
        businessFollowArray = jsonArray
    }
    /**
     * 更新标题
     */
    private fun updateTitle() {
        if (isAllFollowed()) {
            tvBusinessTitle.text = "全部商机"
        } else {
            tvBusinessTitle.text = "关注商机"
        }
    }

    /**
     * 判断是否全部关注
     */
    private fun isAllFollowed(): Boolean {
        // The check only counts flags. It is true when no row is followed, when every row is
        // followed, or when exactly one row is not followed. For example, with 7 rows, any 6
        // followed rows count as all.
        val followedItems = followAdapter.data.filter { it.isFollow }
        return followedItems.isEmpty() ||
                followedItems.size == followAdapter.data.size ||
                followedItems.size == followAdapter.data.size - 1// 不包含 "全部"
    }

    /*===================================================动画部分========================================================*/
     /**
     * 显示关注面板
     */
    private fun showFollowPanel() {
        // isPanelExpanded is cleared only in togglePanel's onStop callback, so taps during the
        // open or close animation are ignored.
        if (isPanelExpanded) return
        tvBusinessTitle.text = "关注商机"
        isPanelExpanded = true
        // 初始化原始数据
        doAsync {
            // Round-tripping through JSON gives separate objects. The in-place isFollow toggles
            // therefore do not change the snapshot, and cancel can restore it. The copy runs on a
            // background thread, and a null result becomes an empty list.
            originalFollowList = GsonUtils.fromJsonList(
                GsonUtils.toJson(followAdapter.data),
                BusinessInfo::class.java
            ) ?: ArrayList()
        }
        // 执行动画
        invisibleViews(
            titleLayout.getBackImageView(), titleLayout.getRightImageView()
        )
        showViews(
            ivClose, btnConfirm, flBusinessFollow
        )
        // The panel fades in and slides down from minus its own height. The close and confirm
        // buttons fade in, and the triangle turns to -180 degrees. Each animation lasts 200 ms and
        // runs linearly.
        AnimUtils.animateView(
            recyBusinessFollow
        ).duration(200).alpha(0f, 1f)
            .interpolator(LinearInterpolator())
            .andAnimate(recyBusinessFollow)
            .duration(200)
            .translationY(-recyBusinessFollow.height.toFloat(), 0f)
            .interpolator(LinearInterpolator())
            .andAnimate(
                ivClose
            )
            .duration(200).alpha(0f, 1f).interpolator(LinearInterpolator())
            .andAnimate(btnConfirm)
            .duration(200).alpha(0f, 1f).interpolator(LinearInterpolator())
            .andAnimate(ivTriangle)
            .duration(200).rotation(0f, -180f).interpolator(LinearInterpolator())
            .start()
    }
    /**
     * 切换面板
     */
    private fun togglePanel(isConfirm:Boolean) {
        // 处理确认/取消逻辑
        if (isConfirm) {
            // Confirming saves the edited list on a background thread. Cancelling swaps the
            // snapshot into the adapter. The title is then worked out from whichever list is now
            // in place.
            doAsync { BusinessFollowStore.saveFollowList(followAdapter.data) }
        } else {
            followAdapter.setNewData(originalFollowList)
        }
        updateTitle()
        // 执行关闭动画
        AnimUtils.animateView(
            recyBusinessFollow
        ).duration(200).alpha(1f, 0f)
            .interpolator(LinearInterpolator())
            .andAnimate(recyBusinessFollow)
            .duration(200)
            .translationY(0f, -recyBusinessFollow.height.toFloat())
            .interpolator(LinearInterpolator())
            .andAnimate(
                ivClose
            )
            .duration(200).alpha(1f, 0f).interpolator(LinearInterpolator())
            .andAnimate(btnConfirm)
            .duration(200).alpha(1f, 0f).interpolator(LinearInterpolator())
            .andAnimate(ivTriangle)
            .duration(200).rotation(-180f, 0f).interpolator(LinearInterpolator())
            .start()
            .onStop {
                // Runs after the close animation stops. It allows the panel to open again, hides
                // the panel controls, and fades the title images back in.
                isPanelExpanded = false
                invisibleViews(
                    ivClose,
                    btnConfirm, flBusinessFollow
                )
                showViews(
                    titleLayout.getBackImageView(), titleLayout.getRightImageView()
                )
                AnimUtils.animateView(
                    titleLayout.getBackImageView()
                ).duration(200).alpha(0f, 1f)
                    .interpolator(LinearInterpolator())
                    .andAnimate(
                        titleLayout.getRightImageView()
                    )
                    .duration(200).alpha(0f, 1f)
                    .interpolator(LinearInterpolator()).start()
            }
    }

    /*===================================================签到请求部分===================================================*/
    /**
     * 签到
     * @param sjId Int 商机id
     * @param position Int 列表位置
     */
    private fun sendSign(sjId: Int, position: Int) {
        // The request is bound to the activity's lifecycle. On success, only the tapped item's
        // flag changes, and the row is notified at its adapter position with payload 1.
        HomeRequests.signRequest(sjId).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onMessage(message: String) {
                adapter.data[position].isSign = 1
                adapter.notifyItemChanged(position + adapter.headerLayoutCount, 1)
            }

            // On failure the item is left unchanged and the server message is shown.
            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                showToast(message)
            }
        })
    }

    /**
     * 取消签到
     * @param sjId Int 商机id
     * @param position Int 列表位置
     */
    private fun cancelSign(sjId: Int, position: Int) {
        // Mirrors sendSign, but sets isSign back to 0 on success.
        HomeRequests.cancelSignRequest(sjId).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onMessage(message: String) {
                adapter.data[position].isSign = 0
                adapter.notifyItemChanged(position + adapter.headerLayoutCount, 1)
            }

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                showToast(message)
            }
        })
    }




    /*=============================================自带返回=============================================================*/

    /**
     * @param requestCode Int 请求码
     * @param resultCode Int  返回码
     * @param data Intent?    数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is forwarded so the search dialog can handle results from screens it opened.
        super.onActivityResult(requestCode, resultCode, data)
        //寻车回调
        searchVehicleDialog.onActivityResult(requestCode, resultCode, data)
    }
}
