/*
 * Shows the vehicle license fields passed in by route, then submits them in one of two modes
 * chosen by isAdd. Submit opens a loading dialog and sends an update request, and
 * VehicleInfoCallback decides the next step. In update mode the returned summary becomes the
 * activity result, and the screen either finishes or opens the vehicle query screen, depending on
 * isBack. In add mode a second request fetches the saved vehicle, posts it as an event and opens
 * the query screen with the brand image. The loading dialog stays open across both add-mode
 * requests.
 */
package cc.alvador.chejinjia.search.vehiclelicense

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.common.event.vehicle.AddVehicleEvent
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.model.VehicleSummary
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.search.R
import cc.alvador.chejinjia.search.api.VehicleApi
import cc.alvador.chejinjia.search.model.VehicleLicense
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_vehicle_license_info.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/search/vehicleLicenseInfo")
class VehicleLicenseInfoActivity : MyBaseActivity() {
    /**
     * Set once from route params in initState; it selects the button text, the loading text and
     * the success path.
     */
    private var isAdd = false
    private var finishOnSuccess: Boolean = false
    private lateinit var vehicleLicense: VehicleLicense

    override fun getLayoutID(): Int = R.layout.activity_vehicle_license_info

    override fun initState(saveInstanceState: Bundle?) {
        super.initState(saveInstanceState)
        RouteParams(this).apply {
            this@VehicleLicenseInfoActivity.isAdd = getBoolean("isAdd")
            finishOnSuccess = getBoolean("isBack")
            // Every later step reads this license, so the route must supply it under this key; the
            // !! throws otherwise.
            vehicleLicense = getSerializable<VehicleLicense?>("VehicleLicenseInfo")!!
        }
    }

    override fun initData(saveInstanceState: Bundle?) {
        super.initData(saveInstanceState)
        if (isAdd) {
            tvUpdate.setText(R.string.search_vehicle_license_info_add)
        } else {
            tvUpdate.setText(R.string.search_vehicle_license_info_update)
        }
        // The two fields are joined with no separator.
        tvPlateNumber.text = "${vehicleLicense.sf}${vehicleLicense.hphm}"
        tvVehicleType.text = vehicleLicense.type
        tvBrandType.text = vehicleLicense.brandType
        tvVin.text = vehicleLicense.vin
        tvEngineNumber.text = vehicleLicense.engineNumber
        tvInitialDate.text = vehicleLicense.initialDate
    }

    override fun initListener() {
        super.initListener()
        // Closes the screen without setting a result.
        tvReUpload.onThrottledClick { finish() }
        tvUpdate.onThrottledClick { submit() }
    }

    private fun submit() {
        if (this.isAdd) showLoadingRes(R.string.search_vehicle_license_info_loading_add)
        else showLoadingRes(R.string.search_vehicle_license_info_loading_update)
        // Both modes send the same update request; the mode only changes what VehicleInfoCallback
        // does with the reply.
        VehicleApi.updateVehicleInfo(vehicleLicense).bindLifecycle(this).execute(
                VehicleInfoCallback(VehicleSummary::class.java)
        )
    }

    inner class VehicleInfoCallback(type: Class<VehicleSummary>) : ModelCallback<VehicleSummary>(type) {
        override fun onSuccess2(data: VehicleSummary) {
            if (isAdd) {
                // The returned brand image is passed on to the vehicle query screen.
                saveVehicleLicense(data.brandImg)
            } else {
                // The result is set before the branch, so the caller gets the summary whether the
                // screen finishes here or after navigation.
                setResult(Activity.RESULT_OK, Intent().putExtra("vehicleInfo", data))
                if (finishOnSuccess) {
                    finish()
                } else {
                    RouteService.getService(IVehicleService::class.java)?.let {
                        // The query screen gets an empty brand image here, unlike on the add path,
                        // and finish runs through the callback given to navigate.
                        it.toVehicleQuery(vehicleLicense.sf, vehicleLicense.hphm, "")?.navigate(this@VehicleLicenseInfoActivity) { finish() }
                    }
                }
            }
        }

        override fun onError(code: Int, message: String) {
            super.onError(code, message)
            showToast(message)
        }

        // No save request follows a failed update, so the loading dialog closes here too.
        override fun onError2(code: Int, msg: String) {
            super.onError2(code, msg)
            hideLoading()
        }

        override fun onFinish() {
            super.onFinish()
            // 新增时加载框由后续的保存请求负责关闭
            if (!isAdd) hideLoading()
        }
    }

    /**
     * Keeps the brand image from the update reply so it can be forwarded, since this reply is a
     * VehicleListItem.
     */
    inner class AddVehicleCallback(private val brandImg: String, type: Class<VehicleListItem>) : ModelCallback<VehicleListItem>(type) {
        override fun onSuccess2(data: VehicleListItem) {
            EventBus.getDefault().post(AddVehicleEvent(data))
            // Sets RESULT_OK with no extras, unlike update mode.
            setResult(Activity.RESULT_OK)
            RouteService.getService(IVehicleService::class.java)?.run {
                this.toVehicleQuery(data.sf, data.hphm, brandImg)?.navigate(this@VehicleLicenseInfoActivity) { finish() }
            }
        }

        override fun onError(code: Int, message: String) {
            super.onError(code, message)
            showToast(message)
        }

        /**
         * Closes the loading dialog that submit opened and the add-mode update step left open.
         */
        override fun onFinish() {
            super.onFinish()
            hideLoading()
        }
    }

    private fun saveVehicleLicense(brandImg: String) {
        // The lookup uses the plate fields of the passed-in license, not those of the update
        // reply.
        VehicleApi.fetchVehicle(this.vehicleLicense.sf, this.vehicleLicense.hphm).bindLifecycle(this).execute(
                AddVehicleCallback(brandImg, VehicleListItem::class.java)
        )
    }
}
