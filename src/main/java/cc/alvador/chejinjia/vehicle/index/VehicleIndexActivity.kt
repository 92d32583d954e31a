/*
 * Shows one vehicle's home page, keyed by the province and plate number passed in as route
 * parameters. The plate and brand icon are shown at once; loadIndex then fetches the full detail,
 * and showIndex stores it in vehicleIndex and fills the texts and the report list. Product and
 * vehicle-data taps need that stored detail and do nothing until it arrives, while appointment and
 * query-record taps need only the plate. The activity subscribes to the event bus between
 * initState and onDestroy and reloads when an event names the same plate.
 */
package cc.alvador.chejinjia.vehicle.index

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import cc.alvador.chejinjia.common.event.vehicle.AddVehicleEvent
import cc.alvador.chejinjia.common.event.vehicle.UpdateModelIdEvent
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.data.VehicleDataActivity
import cc.alvador.chejinjia.vehicle.driver.VehicleDetail
import cc.alvador.chejinjia.vehicle.reservation.ReservationActivity
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_vehicle_index.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 车辆首页：车辆信息、产品入口、报告列表，以及预约、查询记录和车辆资料的入口
 */
@Route(path = "/vehicle/index")
class VehicleIndexActivity : MyBaseActivity() {

    /**
     * Every request, event match and navigation uses these three values exactly as received in
     * initState.
     */
    private var sf = ""
    private var hphm = ""
    private var brandImg = ""

    /** 已加载的车辆首页数据，加载前为空 */
    private var vehicleIndex: VehicleDetail? = null

    /**
     * The header adapter fills the product grid, and the second adapter fills the report list.
     */
    private val headerAdapter = VehicleIndexHeaderAdapter()
    private val adapter = VehicleIndexAdapter()

    override fun getLayoutID(): Int = R.layout.activity_vehicle_index

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        // Registering here is paired with unregistering in onDestroy; the @Subscribe methods below
        // need this registration to receive events.
        EventBus.getDefault().register(this)
        RouteParams(this).run {
            sf = getString("sf")
            hphm = getString("hphm")
            brandImg = getString("brandImg")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The title and plate come from route parameters, so they show before the network data
        // arrives.
        titleLayout.setTitle(sf + hphm)
        tvPlateNumber.text = sf + hphm
        ivBrandIcon.loadImage(brandImg, R.drawable.ic_common_vehicle_brand_default)
        // Products are laid out five per row.
        rvProduct.layoutManager = GridLayoutManager(this, 5)
        rvProduct.adapter = headerAdapter
        rvReport.layoutManager = LinearLayoutManager(this)
        rvReport.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        headerAdapter.setOnItemClickListener { _, _, position ->//产品
            val detail = vehicleIndex ?: return@setOnItemClickListener
            // The product service builds the route asynchronously and hands it to the callback,
            // which navigates from this activity.
            RouteService.getService(IProductService::class.java)?.toProductPage(supportFragmentManager,
                    headerAdapter.data[position].type, detail.vehicle, detail.queryPrice.diya, detail.queryPrice.weibao) {
                it.navigate(this)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->//报告
            openReport(position)
        }
        llVehicleData.onThrottledClick {//车辆资料
            // The whole loaded detail is passed as an intent extra, so nothing opens until it has
            // loaded.
            vehicleIndex?.let {
                startActivity(Intent(this, VehicleDataActivity::class.java).putExtra("vehicleIndex", it))
            }
        }
        tvAppointment.onThrottledClick {//预约
            // The reservation screen needs only the plate, so it works before the detail has
            // loaded.
            startActivity(Intent(this, ReservationActivity::class.java).putExtra("sf", sf).putExtra("hphm", hphm))
        }
        tvQueryRecord.onThrottledClick {//查询记录
            // If IRecordService is not found, the safe calls skip navigation silently.
            RouteService.getService(IRecordService::class.java)?.toQueryRecord(sf, hphm)?.navigate(this)
        }
    }

    override fun initView() {
        super.initView()
        // The first load starts after listeners are set; reloads use the same method when matching
        // events arrive.
        loadIndex()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 加载车辆首页数据
     */
    private fun loadIndex() {
        showLoadingRes(R.string.common_loading)
        // The third argument is passed as an empty string.
        VehicleApi.getVehicleIndex(sf, hphm, "")
            .bindLifecycle(this).execute(object : ModelCallback<VehicleDetail>(VehicleDetail::class.java) {

                override fun onSuccess2(data: VehicleDetail) {
                    // Loading is hidden before the views are filled; on failure vehicleIndex keeps
                    // its previous value, or stays null on the first load.
                    hideLoading()
                    showIndex(data)
                }

                override fun onError2(code: Int, msg: String) {
                    super.onError2(code, msg)
                    hideLoading()
                    showToast(msg)
                }
            })
    }

    private fun showIndex(detail: VehicleDetail) {
        // Storing the detail first is what enables the product and vehicle-data taps.
        vehicleIndex = detail
        val info = detail.topVehicleInfo
        tvVehicleModel.text = VehicleTextFormatter.formatModelName(info.modelName)
        // The brand icon is reloaded from the server data, replacing the image passed in through
        // the route.
        ivBrandIcon.loadImage(info.brandImg, R.drawable.ic_common_vehicle_brand_default)
        // The appointment and query-record counts are formatted into their string resources.
        tvAppointment.text = getString(R.string.vehicle_index_appointment, detail.count.appointment)
        tvQueryRecord.text = getString(R.string.vehicle_index_query_record, detail.count.queryRecord)
        // setNewData replaces the whole report list rather than appending to it.
        adapter.setNewData(detail.data)
    }

    /**
     * 打开报告并标为已读；完善车主信息的提示打开车主和联系人页面
     */
    private fun openReport(position: Int) {
        val item = adapter.data[position]
        // Type -1 marks the prompt to complete owner information; it opens the owner and driver
        // page with the route's plate and brand image instead of a report.
        if (item.type == -1) {
            RouteBuilder("/vehicle/ownerAndDriver")
                .withString("sf", sf)
                .withString("hphm", hphm)
                .withString("brandImg", brandImg)
                .navigate(this)
        } else {
            RouteService.getService(IRecordService::class.java)
                ?.toRecordDetail(item.type, "", item.reportNumber)
                ?.navigate(this)
        }
        // The item is marked read locally in both branches, even when no record service was found
        // to navigate.
        item.isRead = 1
        // Adapter positions count header views, so the header count is added; for example, with
        // one header, list position 2 is refreshed at adapter position 3.
        adapter.notifyItemChanged(adapter.headerLayoutCount + position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateModelIdEvent(event: UpdateModelIdEvent) {
        // Plates are matched by concatenating province and number, and a match reloads the whole
        // page with the loading indicator.
        if (event.data.sf + event.data.hphm == sf + hphm) {
            loadIndex()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddVehicleEvent(event: AddVehicleEvent) {
        if (event.vehicle.sf + event.vehicle.hphm == sf + hphm) {
            loadIndex()
        }
    }
}
