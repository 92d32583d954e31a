/*
 * Shows one vehicle's drivers and their licence scores: route extras are copied into
 * DrivingLicenseQueryViewModel, the driver list is bound to DrivingLicenseQueryAdapter, and two
 * header views are updated from the view model's LiveData. initState fills the view model,
 * initData inflates the vehicle header and the empty-result header and binds driverList,
 * initListener sends score-update taps and error retries back to the view model, and initView
 * observes the header data. The view model and the adapter are the shared state, and the headers
 * exist only once initData has inflated them.
 */
package cc.alvador.chejinjia.product.drivinglicense

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import cc.alvador.chejinjia.common.view.lifecycle.MyBaseLifecycleActivity
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusBinder
import cc.alvador.chejinjia.product.R
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.ResourceUtils
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_driving_license_query.*

@Route(path = "/product/drivingLicenseQuery")
class DrivingLicenseQueryActivity : MyBaseLifecycleActivity<DrivingLicenseQueryViewModel>() {
    override fun getLayoutId() = R.layout.activity_driving_license_query
    override fun getViewModelClass() = DrivingLicenseQueryViewModel::class.java

    private lateinit var headerVehicleView: View
    private lateinit var headerEmptyView: View

    /** 驾驶证列表的适配器 */
    private val adapter = DrivingLicenseQueryAdapter(this)

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        // 获取intent中的内容参数
        val route = RouteParams(this)
        // These key strings must match the ones DrivingLicenseRoute.buildQueryRoute writes; the
        // plate header later joins sf and hphm.
        viewModel.sf = route.getString("sf")
        viewModel.hphm = route.getString("hphm")

        // 车辆品牌图标
        viewModel.brandImg = route.getString("brandImg")

        // 当前车辆是否绑定的单驾驶人
        viewModel.hasDriverId = route.getBoolean("isSingle")

        // 要查询的单驾驶人id
        viewModel.driverId = route.getString("driverId")

        // The view model gets its loading and success texts through the ResourceManager interface,
        // implemented below with string resources.
        viewModel.resourceManager = DefaultUpdateScoreMessages()
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // 绑定rvLicense
        rvLicense.layoutManager = LinearLayoutManager(this)
        rvLicense.adapter = adapter

        // 添加头部的车辆信息
        headerVehicleView = LayoutInflater.from(this)
                .inflate(R.layout.header_driving_license_query_vehcile, adapter.headerLayout, false)

        // The vehicle header is added before the empty header, so the empty placeholder sits
        // between the vehicle info and the driver rows; the adapter's convert subtracts this
        // header count to find the first driver.
        adapter.addHeaderView(headerVehicleView)

        // 添加头部空View
        headerEmptyView = LayoutInflater.from(this)
                .inflate(R.layout.header_driving_license_query_empty, adapter.headerLayout, false)
        adapter.addHeaderView(headerEmptyView)

        // 初始化头部车辆信息车牌号
        val tvPlateNumber = headerVehicleView.findViewById<CustomTextView>(R.id.tvPlateNumber)
        // The plate text is sf followed directly by hphm, with no separator.
        tvPlateNumber.text = viewModel.sf + viewModel.hphm

        // 绑定车辆品牌
        val ivBrandIcon = headerVehicleView.findViewById<ImageView>(R.id.ivBrandIcon)
        ivBrandIcon.loadImage(viewModel.brandImg, R.drawable.ic_common_vehicle_brand_default)

        // 将驾驶人列表数据绑定到适配器
        adapter.bindLiveData(this, viewModel.driverList)
    }

    override fun initListener() {
        super.initListener()

        // Only btnUpdateScore is handled; the adapter registers it on each row in convert, and
        // position is passed to requestDriverDetail unchanged.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
            // 获取驾驶人分数
                R.id.btnUpdateScore -> {
                    viewModel.requestDriverDetail(this, position)
                }
            }
        }

        // 设置错误界面按钮点击事件
        layoutStatusView.setOnErrorFunButtonClickListener { viewModel.loadDriverList(this@DrivingLicenseQueryActivity) }
    }

    // These observers use the lateinit header views, so initData must have inflated them first
    // or access throws. Each it!! throws if a null value is posted.
    override fun initView() {
        super.initView()

        // 绑定状态布局
        LayoutStatusBinder(this, layoutStatusView, viewModel.layoutStatus)

        // 车辆车型
        viewModel.modelName.observe(this, Observer { headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleModel).text = it!! })

        // 车辆分组
        viewModel.groupName.observe(this, Observer {
            // The group view is made visible only when a group name is posted, and nothing here
            // hides it again.
            showViews(headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleGroup))
            headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleGroup).text = it!!
        })

        // 车辆信息
        viewModel.vehicleInfoText.observe(this, Observer {
            headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleInfo).text = it!!
        })

        // 没有查询到这辆车的驾驶证信息
        viewModel.noDriverFound.observe(this, Observer {
            // Toggles the empty header: shown when true, gone when false.
            if (it!!) showViews(headerEmptyView) else goneViews(headerEmptyView)
        })
    }

    // Getters resolve the string on every read.
    class DefaultUpdateScoreMessages : DrivingLicenseQueryViewModel.ResourceManager {
        /** 正在获取驾驶人分数... */
        override val updateScoreLoadingText
            get() = ResourceUtils.getString(R.string.product_driving_license_query_update_score_loading)

        /** 分数更新成功 */
        override val updateScoreSuccessText
            get() = ResourceUtils.getString(R.string.product_driving_license_query_update_score_success)
    }
}
