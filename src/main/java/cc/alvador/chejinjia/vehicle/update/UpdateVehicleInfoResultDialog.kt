/*
 * Asks the server to force-refresh one vehicle's data, then shows a bottom dialog that reports the
 * outcome. updateVehicleInfo stores sf and hphm and calls requestUpdate. requestUpdate shows
 * loading on the caller's BaseView, calls VehicleApi.forceVehicle and, depending on the result
 * code, sets isSuccess and shows this dialog or just toasts the message. initData picks its texts
 * from isSuccess, and the saved bundle keeps that flag across recreation. New vehicle data reaches
 * the caller through onUpdateListener, either parsed from a code 1405 response or returned by the
 * upload-license page opened from the dialog.
 */
package cc.alvador.chejinjia.vehicle.update

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.common.model.VehicleSummary
import cc.alvador.chejinjia.common.http.callback.ObjectCallback
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.common.view.base.BaseView
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.ResourceUtils
import kotlinx.android.synthetic.main.dialog_update_vehicle_info_result.*

class UpdateVehicleInfoResultDialog : BottomDialogBase() {

    companion object

    // updateVehicleInfo is the only place that sets sf and hphm. The upload-license button passes
    // them on.
    private var sf = ""
    private var hphm = ""
    // This flag selects between the complete and the fail texts in initData.
    private var isSuccess = true
    // Called with new VehicleSummary data from the 1405 response or from the upload page result.
    private var onUpdateListener: ((VehicleSummary) -> Unit)? = null


    override fun getLayoutID(): Int = R.layout.dialog_update_vehicle_info_result

    // When the bundle lacks the key, getBoolean falls back to true, the success texts.
    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        bundle?.let {
            isSuccess = it.getBoolean("isSuccess", true)
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (isSuccess) {
            tvUpdateResultTitle.text =
                ResourceUtils.getString(R.string.vehicle_update_vehicle_info_complete)
            tvUpdateResultMessage.text =
                ResourceUtils.getString(R.string.common_update_vehicle_info_is_newest_describe)
        } else {
            tvUpdateResultTitle.text =
                ResourceUtils.getString(R.string.vehicle_update_vehicle_info_fail)
            tvUpdateResultMessage.text =
                ResourceUtils.getString(R.string.common_update_vehicle_info_not_find_describe)
        }
    }


    override fun initListener() {
        super.initListener()
        ivClose.onThrottledClick { dismissSafely() }
        // Request code 1001 matches the check in onActivityResult, which reads the returned
        // vehicle.
        tvUploadVehicleLicense.onThrottledClick {
            //打开搜索服务提供的页面，结果在 onActivityResult 中处理
            RouteService.getService(ISearchService::class.java)
                ?.toUploadVehicleLicense(sf, hphm, false, true)
                ?.navigateForResult(activity!!, 1001)
        }
    }

    fun updateVehicleInfo(
        sf: String,
        hphm: String,
        baseView: BaseView,
        fragmentManager: FragmentManager
    ) {
        // The fields are stored before the request, so the dialog's upload button has them once it
        // appears.
        this.sf = sf
        this.hphm = hphm
        requestUpdate(sf, hphm, baseView, fragmentManager)
    }

    /**
     * 设置监听回调
     */
    fun setOnUpdateListener(listener: ((VehicleSummary) -> Unit)) {
        this.onUpdateListener = listener
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that initState can restore which result text to show after the dialog is
        // recreated.
        outState.putBoolean("isSuccess", isSuccess)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 更新车辆信息
     */
    private fun requestUpdate(
        sf: String,
        hphm: String,
        baseView: BaseView,
        fragmentManager: FragmentManager
    ) {
        // Loading shows on the caller's view, because this dialog appears only after a result
        // arrives.
        baseView.showLoadingRes(R.string.vehicle_update_vehicle_info_loading)
        VehicleApi.forceVehicle(sf, hphm)
            .bindLifecycle(baseView.getLifecycleOwner())
            .execute(object : ObjectCallback() {

                override fun onResult(code: Int, message: String, resp: String) {
                    // Codes 1000, 1405 and 1500 show the dialog, and any other code only toasts.
                    // For example, 1500 sets isSuccess to false, so initData shows the fail title
                    // and message.
                    when (code) {
                        1000 -> {
                            // isSuccess must be set before show, because initData reads it
                            // to pick the title and message.
                            isSuccess = true
                            show(fragmentManager)
                        }
                        1405 -> {
                            isSuccess = true
                            // Only this branch parses resp. The listener runs before show and is
                            // skipped when parsing returns null.
                            val update =
                                GsonUtils.fromJson(resp, VehicleSummary::class.java)
                            if (update != null) {
                                onUpdateListener?.invoke(update)
                            }
                            show(fragmentManager)
                        }
                        1500 -> {
                            //更新不到找不到车辆
                            isSuccess = false
                            show(fragmentManager)
                        }
                        else -> baseView.showToast(message)
                    }
                }

                // An error goes through onResult with an empty body, so an error code that matches
                // a handled code takes that branch, and any other code toasts.
                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    onResult(code, message, "")
                }

                override fun onFinish() {
                    super.onFinish()
                    // Hides the loading started at the top of requestUpdate.
                    baseView.hideLoading()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1001 is read, and the extra is cast, so the search page
        // must put an VehicleSummary under "vehicleInfo".
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A missing intent or extra leaves the listener uncalled.
            data?.getSerializableExtra("vehicleInfo")?.let {
                onUpdateListener?.invoke(it as VehicleSummary)
            }
        }
    }
}
