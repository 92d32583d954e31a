/*
 * Shows a searchable, filterable, paged list of vehicles on top of BaseRecyclerFragment, which
 * calls createRequest, getNextUrl and parseItems to load pages. The filter fields (groupId,
 * searchKeyword, addedOnly, followOnly, brandJson) are shared state: the search button, the popup
 * filter menu and the brand drawer write them, then reloadList triggers a fresh load whose
 * request, header total text and empty-state message all read them. parseItems passes each page
 * through groupByTime, which inserts time-bucket label rows; a scroll listener keeps a floating
 * label showing the bucket of the topmost visible row. EventBus is registered in initData and
 * unregistered in onDestroyView, and onUpdateModelIdEvent patches matching rows in place.
 */
package cc.alvador.chejinjia.vehicle.search

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.PopupWindow
import cc.alvador.chejinjia.common.event.vehicle.UpdateModelIdEvent
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerFragment
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.VehicleAdapter
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.VehiclePage
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.DateUtils
import cc.alvador.lib.util.KeyboardUtils
import cc.alvador.lib.util.ResourceUtils
import com.blankj.utilcode.util.SpanUtils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_vehicle_search.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.json.JSONArray

@Route(path = "/vehicle/search")
class VehicleSearchFragment : BaseRecyclerFragment<VehiclePage, VehicleListItem>(VehiclePage::class.java) {
    /**
     * Read from the route params; groupId goes into every request and next-page URL, while
     * groupName only picks the empty-state message.
     */
    private var groupId = 0                 /* 分组ID */
    private var groupName = ""              /* 分组名称 */
    private var brandName = ""
    /**
     * Every method that writes addedOnly and followOnly writes both, so at most one of them is
     * true at a time.
     */
    private var addedOnly = false           /* 我添加的 */
    private var followOnly = false          /* 我关注的 */
    /**
     * Holds the selected brand ids; a non-empty array switches the total text and empty-state
     * message to brand mode.
     */
    private var brandJson = JSONArray()     /* 车辆品牌 */

    /**
     * These flags survive across pages, so each bucket label is inserted only once per load;
     * parseItems clears them on refresh.
     */
    private var hasRecentWeekLabel = false          /*有近七天内的标签*/
    private var hasRecentMonthLabel = false         /*有近一月内的标签*/
    private var hasHalfYearLabel = false            /*有近半年内的标签*/
    private var hasEarlierLabel = false             /*有半年前内的标签*/

    private lateinit var headerTotal: View
    private lateinit var brandMenu: BrandFilterView
    /**
     * selectedFilterIndex must always point at a real row of filterAdapter, because selectFilter
     * deselects that row before selecting a new one.
     */
    private val filterAdapter = VehicleFilterAdapter()
    private var filterPopup: PopupWindow? = null
    private var selectedFilterIndex = 0
    /**
     * The trimmed keyword committed by submitSearch; an empty value means no keyword search, and
     * every select* method clears it.
     */
    private var searchKeyword = ""

    override fun getLayoutID() = R.layout.fragment_vehicle_search

    /**
     * findContentView needs the fragment view to already sit under android.R.id.content, otherwise
     * the !! throws.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        EventBus.getDefault().register(this)

        val params = RouteParams(this)
        groupId = params.getInt("groupId", 0)
        groupName = params.getString("groupName")

        brandMenu = BrandFilterView(this, findContentView()!!)
        brandMenu.initialize()

        layoutStatusView.hideEmptyBackButton()
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)

        // Inflated against the RecyclerView for layout params but not attached; it becomes an
        // adapter header, and the scroll listener finds it by identity.
        headerTotal = LayoutInflater.from(context).inflate(R.layout.header_vehicle_search_total, findRecyclerView(), false)
        getAdapter().addHeaderView(headerTotal)

        setupFilterPopup()
    }

    override fun initListener() {
        super.initListener()

        /* 搜索输入框 */
        etSearch.addTextChangedListener(object : TextWatcher {
            // Non-empty text shows the delete icon and the search bar; empty text only hides the
            // icon and leaves the bar as it is.
            override fun afterTextChanged(s: Editable) {
                if (!s.isEmpty()) {
                    this@VehicleSearchFragment.showViews(ivDelete)
                    showSearchBar()
                } else {
                    this@VehicleSearchFragment.invisibleViews(ivDelete)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        /* 点击搜索框，打开输入法 */
        etSearch.onThrottledClick {
            KeyboardUtils.showSoftInput(activity!!, etSearch)
        }

        /* 获得焦点，显示搜索按钮 */
        etSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showSearchBar()
            } else if (etSearch.text.isEmpty()) {
                /* 没有输入任何内容 */
                hideSearchBar()
            }
        }

        /* 清空搜索框 */
        ivDelete.onThrottledClick {
            // Clearing the text also hides ivDelete through the TextWatcher; the list then falls
            // back to the added-time mode and reloads.
            etSearch.setText("")

            /* 隐藏搜索框 */
            hideSearchBar()

            /* 选择“添加时间”这个过滤条件 */
            selectAddedTimeFilter()
        }

        /* 点击搜索按钮 */
        llSearch.onThrottledClick {
            submitSearch()
        }

        /* 品牌筛选 */
        brandMenu.setOnSelectListener { brands ->
            val jsonArray = JSONArray()
            for (brand in brands)
                jsonArray.put(brand.brandId)

            val brandNameSb = StringBuilder()
            if (brands.size > 4) {
                for (i in 0..3) {
                    brandNameSb.append(brands[i].brandName)
                    if (i != 3)
                        brandNameSb.append("、")
                    else
                        brandNameSb.append(ResourceUtils.getString(R.string.common_etc))
                }
            } else {
                for (i in brands.indices) {
                    brandNameSb.append(brands[i].brandName)
                    if (i != brands.lastIndex)
                        brandNameSb.append("、")
                }
            }
            // brandName is set before selectBrandFilter, so the reload's total text and empty
            // message read the new names.
            brandName = brandNameSb.toString()
            selectBrandFilter(jsonArray)
        }

        /* 过滤列表 */
        ivFilter.onThrottledClick {
            showFilterPopup()
        }
        // This only attaches if setupFilterPopup has already created the popup; it restores the
        // normal icon that showFilterPopup swapped out.
        filterPopup?.setOnDismissListener {
            ivFilter.loadImage(R.drawable.ic_vehicle_search_filter_normal)
        }
        filterAdapter.setOnItemClickListener { _, _, position ->
            filterPopup?.dismiss()

            // Rows 0, 1 and 3 reload at once. Row 2 only opens the drawer, and the brand filter
            // applies later when the drawer's select listener fires.
            when (position) {
                0 -> selectAddedByMeFilter()                /* 我添加的 */
                1 -> selectFollowFilter()                   /* 我关注的 */
                2 -> brandMenu.showDrawer()                 /* 品牌筛选 */
                3 -> selectAddedTimeFilter()                /* 添加时间 */
            }
        }

        /* 点击车辆，跳转到车辆查询 */
        getAdapter().setOnItemClickListener { _, _, position ->
            val item = getAdapter().data[position]
            // Rows with a timeLabel are bucket headers inserted by groupByTime, so clicks on them
            // are ignored.
            if (item.timeLabel.isEmpty()) {
                RouteService.getService(IVehicleService::class.java)
                        ?.toVehicleQuery(item.sf, item.hphm, item.brandImg)
                        ?.navigate(activity!!)
            }
        }

        /* 列表状态变化，为空时显示对应的提示 */
        layoutStatusView.setOnLayoutChangeListener {
            // A receiver of 0 is treated as the empty case. The keyword failure hint wins;
            // otherwise the message is chosen in the order addedOnly, followOnly, brands, no group
            // name, and finally the group-specific added-time message.
            if (this == 0) {
                if (searchKeyword.isNotEmpty()) {
                    /* 显示搜索失败的提示 */
                    showViews(llSearchFail)
                    tvSearchFail.text = SpanUtils()
                            .append(ResourceUtils.getString(R.string.vehicle_search_fail_hint_start)).setForegroundColor(ResourceUtils.getColor(R.color.gray9D))
                            .append(searchKeyword).setForegroundColor(ResourceUtils.getColor(R.color.green07))
                            .append(ResourceUtils.getString(R.string.vehicle_search_fail_hint_end)).setForegroundColor(ResourceUtils.getColor(R.color.gray9D))
                            .create()
                    return@setOnLayoutChangeListener
                }

                when {
                    addedOnly -> layoutStatusView.showEmptyRes(R.drawable.ic_vehicle_load_empty_vehicle, R.string.vehicle_search_empty_title, R.string.vehicle_search_empty_i_added)
                    followOnly -> layoutStatusView.showEmptyRes(R.drawable.ic_vehicle_load_empty_vehicle, R.string.vehicle_search_empty_title, R.string.vehicle_search_empty_follow)
                    brandJson.length() > 0 -> layoutStatusView.showEmptyResDesc(R.drawable.ic_vehicle_load_empty_vehicle, R.string.vehicle_search_empty_title, String.format(ResourceUtils.getString(R.string.vehicle_search_empty_vehicle_brand), brandName))
                    groupName.isEmpty() -> layoutStatusView.showEmptyRes(R.drawable.ic_vehicle_load_empty_vehicle, R.string.vehicle_search_empty_title, R.string.vehicle_search_empty_added_time)
                    else -> layoutStatusView.showEmpty(R.drawable.ic_vehicle_load_empty_vehicle, ResourceUtils.getString(R.string.vehicle_search_empty_title),
                            String.format(ResourceUtils.getString(R.string.vehicle_search_empty_added_time_group), groupName))
                }

            } else {
                // Any non-empty state hides the keyword failure hint left over from an earlier
                // search.
                invisibleViews(llSearchFail)
            }
        }

        /* 添加滚动监听 */
        findRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Positions the floating label tvAddVehicleTimeCategory. While the header is the first
            // child, the label is pushed to the header's visible bottom: with a height of 120 and
            // y of -40 the top margin is 80. Otherwise it is pinned to the top, and the layout
            // params are set only when the margin actually changes.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (rvList.childCount > 0) {
                    /* 如果列表顶部是表头的时候，需要调整分类Item的位置 */
                    val header = rvList.getChildAt(0)
                    if (header is ViewGroup && header.childCount > 0 && header.getChildAt(0) == headerTotal) {
                        val layoutParams = tvAddVehicleTimeCategory.layoutParams as FrameLayout.LayoutParams
                        layoutParams.setMargins(layoutParams.leftMargin, headerTotal.height + header.y.toInt(), layoutParams.rightMargin, layoutParams.bottomMargin)
                        tvAddVehicleTimeCategory.layoutParams = layoutParams
                    } else {
                        /* 置顶 */
                        val layoutParams = tvAddVehicleTimeCategory.layoutParams as FrameLayout.LayoutParams
                        if (layoutParams.topMargin != 0) {
                            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin)
                            tvAddVehicleTimeCategory.layoutParams = layoutParams
                        }
                    }

                    /* 显示顶部分类 */
                    val disposable = Observable.just("")
                            .map {
                                val layoutManager = rvList.layoutManager as LinearLayoutManager
                                /* 顶部的index位置item不是header */
                                var index = layoutManager.findFirstVisibleItemPosition() - getAdapter().headerLayoutCount

                                /* 数组越界 */
                                if (index < 0 || index > getAdapter().data.lastIndex)
                                    throw Exception()

                                /* 向上查找最近的时间标签 */
                                while (index >= 0) {
                                    val item = getAdapter().data[index]

                                    if (item.timeLabel.isNotEmpty())
                                        return@map item.timeLabel

                                    index--
                                }

                                throw Exception()
                            }
                            .applySchedulers()
                            .subscribe(
                                    {
                                        tvAddVehicleTimeCategory.text = it
                                    },
                                    {

                                    }
                            )
                    // Tied to the fragment so pending lookups don't outlive it; a new disposable
                    // is made on every scroll callback.
                    disposable.disposeWith(this@VehicleSearchFragment)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    /** 获取根布局 */
    private fun findContentView(): ViewGroup? {
        // Walks up the parent chain until it reaches the view with id android.R.id.content;
        // returns null if the fragment has no view or no such ancestor exists.
        var contentView: ViewGroup?
        var view: View? = this.view
        do {
            contentView = view?.parent as ViewGroup?
            view = contentView

            if (view != null && view.id == android.R.id.content) {
                return contentView
            }
        } while (view != null)
        return null
    }

    /** 重置标志量 */
    private fun resetFlags() {
        hasRecentWeekLabel = false
        hasRecentMonthLabel = false
        hasHalfYearLabel = false
        hasEarlierLabel = false
    }

    /**
     * 生成带有时间标签的数据
     * @param data 原始数据
     */
    private fun groupByTime(data: VehiclePage): MutableList<VehicleListItem> {
        // Bucket edges are start-of-today minus 6, 29 and 179 days, so the buckets cover 7, 30 and
        // 180 calendar days including today. timeInt must use the same millisecond units. The
        // label row for a bucket goes before its first item only if that bucket has no label yet.
        // For example, an item from 3 days ago gets the week label, and one from 10 days ago gets
        // the month label.
        val todayStartTimestamp = DateUtils.startOfDay(System.currentTimeMillis())

        /* 最近七天内的起始时间戳 */
        val recentWeekStartTimestamp = DateTime(todayStartTimestamp).minusDays(6).millis
        /* 最近一个月内的起始时间戳 */
        val recentMonthStartTimestamp = DateTime(todayStartTimestamp).minusDays(29).millis
        /* 最近半年内的起始时间戳 */
        val recentHalfYearStartTimestamp = DateTime(todayStartTimestamp).minusDays(179).millis

        val newData = mutableListOf<VehicleListItem>()
        for (item in data.data) {
            val createdAtTimestamp = item.timeInt
            when {
                createdAtTimestamp >= recentWeekStartTimestamp -> {         /* 为7天内 */
                    if (!hasRecentWeekLabel) {
                        hasRecentWeekLabel = true
                        val timeItem = VehicleListItem()
                        timeItem.timeLabel = ResourceUtils.getString(R.string.vehicle_search_time_recent_week)
                        newData += timeItem
                    }
                }
                createdAtTimestamp >= recentMonthStartTimestamp -> {        /* 近一月内 */
                    if (!hasRecentMonthLabel) {
                        hasRecentMonthLabel = true
                        val timeItem = VehicleListItem()
                        timeItem.timeLabel = ResourceUtils.getString(R.string.vehicle_search_time_recent_month)
                        newData += timeItem
                    }
                }
                createdAtTimestamp >= recentHalfYearStartTimestamp -> {     /* 近半年内 */
                    if (!hasHalfYearLabel) {
                        hasHalfYearLabel = true
                        val timeItem = VehicleListItem()
                        timeItem.timeLabel = ResourceUtils.getString(R.string.vehicle_search_time_recent_half_year)
                        newData += timeItem
                    }
                }
                else -> {                                                   /* 半年之前 */
                    if (!hasEarlierLabel) {
                        hasEarlierLabel = true
                        val timeItem = VehicleListItem()
                        timeItem.timeLabel = ResourceUtils.getString(R.string.vehicle_search_time_before_half_year)
                        newData += timeItem
                    }
                }
            }

            newData += item
        }
        return newData
    }

    /**
     * The popup is focusable with a fixed width and wrapped height. A transparent background
     * drawable is set alongside the touch settings.
     */
    private fun setupFilterPopup() {
        val filterView = LayoutInflater.from(context).inflate(R.layout.popup_vehicle_filter, null, false)
        filterView.findViewById<RecyclerView>(R.id.rvFilterList).apply {
            layoutManager = LinearLayoutManager(this@VehicleSearchFragment.context)
            adapter = filterAdapter
        }

        filterPopup = PopupWindow(filterView, ResourceUtils.getDimensionPixelSize(R.dimen.vehicle_filter_popup_window_width), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                .apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    isOutsideTouchable = false
                }

        // The filter starts highlighted at the last row of filterAdapter.
        selectedFilterIndex = filterAdapter.data.lastIndex
    }

    /** 隐藏键盘 */
    private fun hideKeyboard() {
        // Besides closing the keyboard, this makes etSearch non-focusable so it stops holding
        // focus.
        KeyboardUtils.hideSoftInput(activity!!, etSearch)
        etSearch.isFocusable = false
    }

    /** 刷新 */
    private fun reloadList() {
        // Old rows are cleared and redrawn before loadFirstPage, so the previous filter's rows
        // don't linger while the new page loads.
        getAdapter().data.clear()
        getAdapter().notifyDataSetChanged()
        loadFirstPage()

        (getAdapter() as VehicleAdapter).searchKey = searchKeyword
    }

    /** 提交搜索 */
    private fun submitSearch() {
        // An empty keyword only shows a toast and keeps the current filter. Otherwise the other
        // filters are cleared, but the popup highlight is not changed.
        searchKeyword = etSearch.text.toString().trim()
        if (searchKeyword.isEmpty()) {
            showToastRes(R.string.vehicle_search_content_is_empty)
            return
        }
        addedOnly = false
        followOnly = false
        brandJson = JSONArray()

        hideKeyboard()

        reloadList()
    }

    /** 显示过滤列表 */
    private fun showFilterPopup() {
        hideKeyboard()

        filterPopup?.isFocusable = true
        filterPopup?.showAsDropDown(ivFilter)
        ivFilter.loadImage(R.drawable.ic_vehicle_search_filter_select)
    }

    /** 选择过滤筛选项 */
    private fun selectFilter(position: Int) {
        // The old row is deselected before the new one is selected, so choosing the row already
        // selected leaves it selected; both rows are redrawn.
        filterAdapter.data[selectedFilterIndex].isSelect = false
        filterAdapter.data[position].isSelect = true

        filterAdapter.notifyItemChanged(position)
        filterAdapter.notifyItemChanged(selectedFilterIndex)

        selectedFilterIndex = position
    }

    /** 选择我添加的 */
    private fun selectAddedByMeFilter() = run {
        selectFilter(0)

        etSearch.setText("")
        searchKeyword = ""
        addedOnly = true
        followOnly = false
        brandJson = JSONArray()
        brandMenu.clearSelection()

        reloadList()
        Unit
    }

    /** 选择我關注的 */
    private fun selectFollowFilter() = run {
        selectFilter(1)

        etSearch.setText("")
        searchKeyword = ""
        addedOnly = false
        followOnly = true
        brandJson = JSONArray()
        brandMenu.clearSelection()

        reloadList()
        Unit
    }

    /** 选择确定某一品牌 */
    private fun selectBrandFilter(jsonArray: JSONArray) = run {
        selectFilter(2)

        etSearch.setText("")
        searchKeyword = ""
        addedOnly = false
        followOnly = false
        brandJson = jsonArray

        reloadList()
        Unit
    }

    /** 选择按添加时间索引 */
    fun selectAddedTimeFilter() = run {
        selectFilter(3)

        etSearch.setText("")
        searchKeyword = ""
        addedOnly = false
        followOnly = false
        brandJson = JSONArray()
        brandMenu.clearSelection()

        reloadList()
        Unit
    }

    /** 显示搜索框 */
    private fun showSearchBar() {
        // The early return keeps a visible bar from restarting its animation. The scale grows X
        // from 0 to 1, pivoting on the right edge, over 200 ms.
        if (llSearch.visibility == View.VISIBLE) {
            return
        }

        showViews(llSearch)

        val scaleAnimation = ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f)
        scaleAnimation.duration = 200
        scaleAnimation.interpolator = LinearInterpolator()
        llSearch.startAnimation(scaleAnimation)
    }

    /** 隐藏搜索框 */
    private fun hideSearchBar() {
        // The reverse animation shrinks toward the right edge; the bar becomes invisible only in
        // onAnimationEnd, so it stays visible while it shrinks.
        if (llSearch.visibility == View.INVISIBLE) {
            return
        }

        val scaleAnimation = ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f)
        scaleAnimation.duration = 200
        scaleAnimation.interpolator = LinearInterpolator()

        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                this@VehicleSearchFragment.invisibleViews(llSearch)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        llSearch.startAnimation(scaleAnimation)
    }

    /** 更新总条数 */
    private fun updateTotalText(page: VehiclePage) {
        // Uses the same priority as the empty-state message: keyword, addedOnly, followOnly,
        // brands, then added time. page.total fills the format strings.
        val totalText = if (searchKeyword.isNotEmpty()) {
            SpanUtils()
                    .append(ResourceUtils.getString(R.string.vehicle_search_total_search_start)).setForegroundColor(ResourceUtils.getColor(R.color.black17))
                    .append(" ").append(searchKeyword).setForegroundColor(ResourceUtils.getColor(R.color.green07))
                    .append(" ").append(String.format(ResourceUtils.getString(R.string.vehicle_search_total_search_end), page.total)).setForegroundColor(ResourceUtils.getColor(R.color.black17))
                    .create()
        } else if (addedOnly) {
            String.format(ResourceUtils.getString(R.string.vehicle_search_total_i_added), page.total)
        } else if (followOnly) {
            String.format(ResourceUtils.getString(R.string.vehicle_search_total_follow), page.total)
        } else if (brandJson.length() > 0) {
            String.format(ResourceUtils.getString(R.string.vehicle_search_total_vehicle_brand), brandName, page.total)
        } else {
            String.format(ResourceUtils.getString(R.string.vehicle_search_total_added_time), page.total)
        }

        headerTotal.findViewById<CustomTextView>(R.id.tvSearchTotal).text = totalText
    }

    /**
     * The request is built from the filter fields at call time, so they must be set before
     * reloadList.
     */
    override fun createRequest() = VehicleApi.searchVehicles(groupId, searchKeyword, addedOnly, followOnly, brandJson.toString())

    override fun createAdapter() = VehicleAdapter()

    override fun getNextUrl(data: VehiclePage): String? {
        // A null next_page_url ends paging. Otherwise the last item of the raw page, never a label
        // row, supplies the id cursor, along with the current filters.
        if (data.next_page_url == null)
            return null
        return VehicleApi.buildVehiclesUrl(data.data.last().id.toString(), groupId, searchKeyword, addedOnly, followOnly, brandJson.toString())
    }

    override fun parseItems(isRefresh: Boolean, data: VehiclePage): List<VehicleListItem> {
        // On refresh the total text is updated and the bucket flags are cleared, so labels start
        // again for the new list.
        if (isRefresh) {
            updateTotalText(data)
            resetFlags()
        }

        val newData = groupByTime(data)

        /* 下拉顶部分类栏设置默认为第一个标签 */
        if (isRefresh && newData.isNotEmpty()) {
            // With the flags reset, groupByTime always puts a label row first, so this shows the
            // first bucket's label.
            tvAddVehicleTimeCategory.text = newData.first().timeLabel
        }

        return newData
    }

    /**
     * Delivered on the main thread. A row matches when the concatenation of sf and hphm is equal;
     * only the first match is updated, and its adapter position is offset by the header count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateModelIdEvent(event: UpdateModelIdEvent) {
        val data = event.data

        val matches = getAdapter().data.filter {
            data.sf + data.hphm == it.sf + it.hphm
        }

        if (matches.isNotEmpty()) {
            val item = matches.first()
            item.brandName = data.brandName
            item.modelId = data.modelId
            item.modelName = data.modelName
            getAdapter().notifyItemChanged(getAdapter().headerLayoutCount + getAdapter().data.indexOf(item))
        }
    }

    companion object
}
