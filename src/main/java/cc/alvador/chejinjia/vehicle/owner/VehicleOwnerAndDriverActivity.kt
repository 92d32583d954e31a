/*
 * Shows the owner and drivers linked to one vehicle, identified by province and plate number, and
 * lets the user add, edit or look up their driving licences. initState reads the route parameters
 * that initData, the listeners and the request all use, so it must run first. initData builds a
 * list whose two headers are a vehicle card and an empty-list placeholder. initView calls
 * loadData, which fetches a DriverPage and fills the card, rows and add button. The add and modify
 * screens return through request codes 1001 and 1002, and a successful return triggers a full
 * reload.
 */
package cc.alvador.chejinjia.vehicle.owner

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.VehicleInfo
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.DriverPage
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import kotlinx.android.synthetic.main.activity_vehicle_owner_and_driver.*

@Route(path = "/vehicle/ownerAndDriver")
class VehicleOwnerAndDriverActivity : MyBaseActivity() {

    companion object

    // Assigned in initData and read again by bindTopVehicle, so a network callback arriving before
    // initData would throw on this uninitialized property.
    private lateinit var headerVehicleView: View
    private lateinit var headerEmptyView: View

    // Empty defaults are replaced in initState and then passed unchanged to every route and to the
    // driver request.
    private var province = ""
    private var plateNumber = ""
    private var brandImg = ""

    private val adapter: VehicleOwnerAndDriverAdapter =
        VehicleOwnerAndDriverAdapter()
    // Shown only while no entry is an owner; its two listeners differ only in the owner flag they
    // pass to the add route.
    private val dialog: VehicleOwnerDriverDialog = VehicleOwnerDriverDialog()

    override fun getLayoutID(): Int {
        return R.layout.activity_vehicle_owner_and_driver
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        val params = RouteParams(this)
        // Keys "sf", "hphm" and "brandImg" are read as they stand.
        this.province = params.getString("sf")
        this.plateNumber = params.getString("hphm")
        this.brandImg = params.getString("brandImg")
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter

        // Inflated against the adapter's header container with attachToRoot false, so layout
        // params match that container while addHeaderView does the attaching; the vehicle card is
        // added before the empty placeholder.
        headerVehicleView = LayoutInflater.from(this)
            .inflate(
                R.layout.header_vehicle_owner_and_driver_vehcile,
                adapter.headerLayout,
                false
            )
        adapter.addHeaderView(headerVehicleView)

        headerEmptyView = LayoutInflater.from(this)
            .inflate(
                R.layout.header_vehicle_owner_and_driver_empty,
                adapter.headerLayout,
                false
            )
        adapter.addHeaderView(headerEmptyView)

        val ivBrandIcon = headerVehicleView.findViewById<ImageView>(R.id.ivBrandIcon)
        // Shows the brand image passed in the route until bindTopVehicle replaces it with the
        // server's value.
        ivBrandIcon.loadImage(
            brandImg,
            R.drawable.ic_common_vehicle_brand_default
        )
        // Province and plate are joined with no separator, e.g. "P" and "12345" give "P12345".
        headerVehicleView.findViewById<CustomTextView>(R.id.tvPlateNumber)
            .text = "$province$plateNumber"
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            if (view.id == R.id.tvModify) {
                // The Int flag becomes a Boolean here (1 means owner), and request code 1002 marks
                // an edit so onActivityResult reloads.
                VehicleRouter.modifyOwnerAndDriverRoute(
                    province, plateNumber, item.isOwner == 1, item.driverId
                )
                    .navigateForResult(this@VehicleOwnerAndDriverActivity, 1002)
            } else if (view.id == R.id.tvQuery) {
                // A licence query needs name, ID card and licence number; if any is empty the user
                // is asked to complete the entry instead.
                if (item.name.isEmpty()
                    || item.idCard.isEmpty()
                    || item.drivingLicenseNumber.isEmpty()
                ) {
                    showToastRes(R.string.vehicle_owner_and_contact_improve_info)
                } else {
                    // If no IProductService is registered the safe calls end the chain and nothing
                    // opens.
                    RouteService.getService(IProductService::class.java)
                        ?.toDrivingLicenseQuery(
                            province, plateNumber, brandImg, true, item.driverId
                        )?.navigate(this@VehicleOwnerAndDriverActivity)
                }
            }
        }
        dialog.setOwnerListener {
            VehicleRouter.addOwnerAndDriverRoute(
                province, plateNumber, true
            ).navigateForResult(this, 1001)
            // The dialog is dismissed after the add screen has been launched.
            dialog.dismissSafely()
        }
        dialog.setDriverListener {
            VehicleRouter.addOwnerAndDriverRoute(
                province, plateNumber, false
            ).navigateForResult(this, 1001)
            dialog.dismissSafely()
        }
        tvAddDriver.onThrottledClick {
            // Once an owner exists only drivers can be added; otherwise let the user choose
            if (adapter.data.any { it.isOwner == 1 }) {
                VehicleRouter.addOwnerAndDriverRoute(
                    province, plateNumber, false
                ).navigateForResult(this, 1001)
            } else {
                dialog.show(supportFragmentManager)
            }
        }
        // Retry reruns initView, which reloads the whole page.
        layoutStatusView.setOnErrorFunButtonClickListener { initView() }
    }

    override fun initView() {
        super.initView()
        loadData()
    }

    private fun loadData() {
        // The loading layout stays until the callback switches to content or error.
        layoutStatusView.showLoadingLayout()
        VehicleApi.getVehicleDrivers(province, plateNumber)
            .bindLifecycle(this)
            .execute(object : ModelCallback<DriverPage>(DriverPage::class.java) {
                override fun onSuccess2(data: DriverPage) {
                    // The vehicle card is refreshed on every success, even when there are no
                    // drivers.
                    bindTopVehicle(data.topVehicleInfo)
                    if (data.drivers.isNotEmpty()) {
                        adapter.setNewData(data.drivers)
                        this@VehicleOwnerAndDriverActivity.goneViews(headerEmptyView)
                    } else {
                        // A fresh empty list clears rows left from an earlier load, such as after
                        // the last driver was removed.
                        adapter.setNewData(ArrayList())
                        this@VehicleOwnerAndDriverActivity.showViews(headerEmptyView)
                    }
                    // The add button is hidden once the list holds 11 or more entries
                    if (data.drivers.size >= 11) {
                        this@VehicleOwnerAndDriverActivity.goneViews(tvAddDriver)
                    } else {
                        // With 10 entries the button stays visible, so one more can be added; the
                        // reload after that add returns 11 and hides it.
                        this@VehicleOwnerAndDriverActivity.showViews(tvAddDriver)
                    }
                    layoutStatusView.showContent()
                }

                override fun onError2(code: Int, message: String) {
                    super.onError2(code, message)
                    // Shows the server message; the retry button wired in initListener calls
                    // initView again.
                    layoutStatusView.showError(message)
                }
            })
    }

    private fun bindTopVehicle(vehicle: VehicleInfo) {
        headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleModel)
            .text = VehicleTextFormatter.formatModelName(vehicle.modelName)
        val ivBrandIcon = headerVehicleView.findViewById<ImageView>(R.id.ivBrandIcon)
        ivBrandIcon.loadImage(vehicle.brandImg, R.drawable.ic_common_vehicle_brand_default)
        val tvVehicleGroup = headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleGroup)
        // An empty group name hides the label so no blank line is left in the card.
        if (vehicle.groupName.isEmpty()) {
            goneViews(tvVehicleGroup)
        } else {
            showViews(tvVehicleGroup)
            tvVehicleGroup.text = vehicle.groupName
        }
        headerVehicleView.findViewById<CustomTextView>(R.id.tvVehicleInfo)
            .text = VehicleTextFormatter.describeVehicle(vehicle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the add (1001) and modify (1002) screens trigger a reload only on RESULT_OK, so a
        // cancelled screen leaves the list unchanged.
        if (requestCode == 1002 || requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                initView()
            }
        }
    }

}
