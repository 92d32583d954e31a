/*
 * Shows vehicle brands in a right-side drawer as a list grouped under initial-letter rows, with a
 * letter bar for jumping and a header strip of the brands picked so far. BaseViewDelegate drives
 * initView, initEvent and initCallback in turn: initView builds the list and header, initEvent
 * wires taps, and initCallback loads brands, which groupBrands turns into rows and letter
 * positions. Tapping a brand row toggles its isSelect flag and its membership in selectedBrands,
 * which initView gives to headerAdapter. Confirm hands selectedBrands to the listener, and closing
 * the drawer locks and hides it again.
 */
package cc.alvador.chejinjia.vehicle.search

import android.support.v4.util.ArrayMap
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.view.base.BaseView
import cc.alvador.chejinjia.common.view.base.BaseViewDelegate
import cc.alvador.chejinjia.common.widget.LetterNavigationBar
import cc.alvador.chejinjia.common.widget.TitleLayout
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.BrandItem
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.observable.ObservableList

import com.google.android.flexbox.FlexboxLayoutManager

class BrandFilterView(private val baseView: BaseView, private val contentView: ViewGroup) : BaseViewDelegate(baseView) {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var titleLayout: TitleLayout
    private lateinit var layoutStatusView: LayoutStatusView
    private lateinit var rvBrandList: RecyclerView
    private lateinit var letterNavigationBar: LetterNavigationBar
    private lateinit var tvPositive: TextView
    private lateinit var tvNegative: TextView
    private lateinit var headerView: View

    /**
     * Stays null until setOnSelectListener is called; if it is null, confirm only closes the
     * drawer.
     */
    private var listener: ((ArrayList<BrandItem>) -> Unit)? = null

    // 品牌adapter
    val adapter = VehicleBrandAdapter()
    // 首字母滑动指定Position缓存map
    private val letterPositions = ArrayMap<String, Int>()

    // 品牌Header adapter
    private val headerAdapter = VehicleBrandHeaderAdapter()
    // 用户保存用户选择的车辆品牌
    private val selectedBrands = ObservableList<BrandItem>()

    fun showDrawer() {
        // bindViews and onDrawerClosed leave the drawer INVISIBLE and LOCKED_CLOSED, so it must be
        // made visible and unlocked before it can open.
        drawerLayout.visibility = View.VISIBLE
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        drawerLayout.openDrawer(Gravity.END)
    }

    fun hideDrawer() {
        drawerLayout.closeDrawer(Gravity.END)
    }

    /**
     * 清除品牌选择
     */
    fun clearSelection () {
        // The count is read before clear() so the list jumps back to the top only when something
        // was actually selected.
        val oldCount = selectedBrands.size
        adapter.data.forEachIndexed { index, item ->
            if (item.isSelect) {
                item.isSelect = false
                // Adapter rows include the header above the data, so a data index is shifted by
                // headerLayoutCount; with one header, data index 3 is adapter row 4.
                adapter.notifyItemChanged(adapter.headerLayoutCount + index)
            }
        }
        selectedBrands.clear()
        if (oldCount > 0) {
            scrollToPosition(0)
        }
    }

    /**
     * 设置品牌选择回掉
     */
    fun setOnSelectListener(listener: (ArrayList<BrandItem>) -> Unit) {
        this.listener = listener
    }

    override fun initView() {
        super.initView()
        LayoutInflater.from(contentView.context).inflate(R.layout.layout_vehicle_brand, contentView, true)
        bindViews()
        titleLayout.hideBackImage()
        // Locked closed so an edge swipe cannot open the drawer until showDrawer unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        rvBrandList.layoutManager = LinearLayoutManager(rvBrandList.context)
        rvBrandList.adapter = adapter
        // Header
        headerView = LayoutInflater.from(drawerLayout.context).inflate(R.layout.header_vehicle_brand, adapter.headerLayout, false)
        adapter.addHeaderView(headerView)
        val rvHeader = headerView.findViewById<RecyclerView>(R.id.rvBrandHeader)
        rvHeader.layoutManager = FlexboxLayoutManager(drawerLayout.context)
        rvHeader.adapter = headerAdapter
        headerAdapter.setNewData(selectedBrands)
    }

    override fun initEvent() {
        super.initEvent()
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                drawerLayout.visibility = View.INVISIBLE
            }
        })
        // 网络错误点击回掉
        layoutStatusView.setOnErrorFunButtonClickListener { loadBrands() }
        // 选择品牌删除按钮点击回调
        headerAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivDelete) {
                // Here position indexes selectedBrands, not the brand list, so the matching brand
                // row is found with indexOf before the item is removed.
                val item = selectedBrands[position]
                item.isSelect = false
                adapter.notifyItemChanged(adapter.headerLayoutCount + adapter.data.indexOf(item))
                selectedBrands.removeAt(position)
            }
        }
        // 品牌下拉列表首字母索引点击事件回调
        letterNavigationBar.setOnLetterTouchListener(object : LetterNavigationBar.LetterTouchListener {
            override fun onTouchStateChanged(isTouching: Boolean) {
            }

            override fun onLetterChanged(letter: String, index: Int) {
                // letterPositions maps each letter to its group row index in adapter.data;
                // groupBrands fills it from the same letters it gives the bar.
                scrollToPosition(letterPositions[letter]!!)
            }
        })
        // 品牌下拉列表点击回调
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // 仅品牌条目可选，分组首字母条目忽略
            if (item.itemType == BrandItem.ITEM_TYPE_BRAND) {
                // A second tap on a selected brand deselects it, so selectedBrands never holds the
                // same item twice through this path.
                if (item.isSelect) {
                    item.isSelect = false
                    selectedBrands.remove(item)
                } else {
                    item.isSelect = true
                    selectedBrands.add(item)
                }
                // position is used as an index into adapter.data, so the header offset is added to
                // reach the adapter row.
                adapter.notifyItemChanged(adapter.headerLayoutCount + position)
            }
        }
        // 点击确定回调
        tvPositive.onThrottledClick(click = f@{
            // An empty selection shows a toast and keeps the drawer open.
            if (selectedBrands.isEmpty()) {
                showToastRes(R.string.vehicle_search_filter_brand_select_empty)
                return@f
            }
            hideDrawer()
            listener?.invoke(selectedBrands)
        })
        // 点击取消回调
        tvNegative.onThrottledClick(click = {
            hideDrawer()
        })

    }

    override fun initCallback() {
        super.initCallback()
        loadBrands()
    }

    private fun bindViews() {
        drawerLayout = contentView.findViewById(R.id.brandDrawerLayout)
        drawerLayout.visibility = View.INVISIBLE
        layoutStatusView = drawerLayout.findViewById(R.id.brandLayoutStatusView)
        titleLayout = drawerLayout.findViewById(R.id.titleLayout)
        rvBrandList = drawerLayout.findViewById(R.id.rvBrandList)
        letterNavigationBar = drawerLayout.findViewById(R.id.letterNavigationBar)
        tvPositive = drawerLayout.findViewById(R.id.tvPositive)
        tvNegative = drawerLayout.findViewById(R.id.tvNegative)
    }

    /**
     * 加载品牌
     */
    private fun loadBrands() {
        layoutStatusView.showLoadingLayout()
        VehicleApi.getVehicleBrands()
                .bindLifecycle(baseView.getLifecycleOwner())
                .execute(object : ListCallback<BrandItem>(BrandItem::class.java) {
                    override fun onSuccess(data: List<BrandItem>) {
                        // Items are grouped before showContent so the list already has its group
                        // rows when it becomes visible.
                        groupBrands(data.toMutableList())
                        layoutStatusView.showContent()
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        // On failure the error layout's button calls loadBrands again.
                        layoutStatusView.showError(message)
                    }
                })
    }

    /**
     * 品牌分组显示需要状态转换
     */
    private fun groupBrands(data: MutableList<BrandItem>) {
        // A group row is inserted whenever an item's initial differs from the one before it, so
        // items are expected to arrive sorted by initial. Example: initials A, A, B give rows [A
        // group, A1, A2, B group, B1] with letterPositions A=0 and B=3.
        var initial = ""
        val list = mutableListOf<BrandItem>()
        val letters = mutableListOf<String>()
        for (i in 0..data.size - 1) {
            val item = data[i]
            if (initial != item.initial) {
                initial = item.initial
                val group = BrandItem()
                group.initialName = item.initial
                letters.add(item.initial)
                // list.size is read before the group row is added, so it is that row's index.
                letterPositions[item.initial] = list.size
                list.add(group)
            }
            list.add(item)
        }
        adapter.setNewData(list)
        letterNavigationBar.setLetters(letters)
    }

    private fun scrollToPosition(position: Int) {
        val layoutManager = rvBrandList.layoutManager as LinearLayoutManager
        // Offset 0 puts the target row at the top, and headerLayoutCount turns a data index into
        // an adapter row.
        layoutManager.scrollToPositionWithOffset(position + adapter.headerLayoutCount, 0)
    }
}
