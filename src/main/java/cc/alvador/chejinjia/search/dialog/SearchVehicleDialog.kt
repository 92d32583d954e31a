/*
 * Finds a vehicle by plate inside a bottom dialog. The province comes from the server when it is
 * not yet set, or from the province keyboard or photo recognition. The number is typed on a custom
 * plate keyboard or filled in by recognition. Search asks the server whether the store has the
 * car: if so it opens the vehicle page, otherwise it creates the vehicle and opens customer-info
 * completion for a result. That result reaches onActivityResult and closes the dialog. The photo
 * path runs camera permission, capture, fetching an upload policy, a form upload to storage, and
 * recognition, with one loading indicator spanning the whole chain.
 */
package cc.alvador.chejinjia.search.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.api.ApiRequests
import cc.alvador.chejinjia.common.helper.InputValidator
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UploadPolicy
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.search.R
import cc.alvador.chejinjia.search.api.VehicleApi
import cc.alvador.chejinjia.search.model.VehicleQuery
import cc.alvador.chejinjia.search.model.VehicleState
import cc.alvador.chejinjia.search.route.SearchRoutes
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.KeyboardUtils
import cc.alvador.lib.util.PermissionRequester
import com.alibaba.android.arouter.facade.annotation.Route
import com.yanzhenjie.album.Album
import java.io.File
import kotlinx.android.synthetic.main.dialog_search_vehicle.*
import org.json.JSONObject

/**
 * 寻车：选省份、输入车牌或拍照识别车牌后查询。门店已有的车辆打开车辆首页，否则建立车辆档案后完善客户信息。
 */
@Route(path = "/search/searchVehicle")
class SearchVehicleDialog : BottomDialogBase() {

    companion object {
        /**
         * The same code is passed to navigateForResult in createVehicle and checked in
         * onActivityResult, so both must keep using this constant.
         */
        const val REQUEST_IMPROVE_CUSTOMER_INFO = 1002
    }

    // 车牌省份简称，默认门店所在省份
    private var province = ""

    override fun getLayoutID(): Int = R.layout.dialog_search_vehicle

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The system soft keyboard is disabled so that only the custom plate keyboard, bound on
        // the next line, types into the plate field.
        KeyboardUtils.disableSoftInput(activity!!, etPlateNumber)
        plateNumberKeyboard.editText = etPlateNumber
        tvProvince.text = province
        // The province is fetched only while it is still empty, so a value chosen or recognised
        // earlier is not overwritten.
        if (province.isEmpty()) loadProvince()
    }

    override fun initListener() {
        super.initListener()
        // Tapping the province hides the plate keyboard and opens the province keyboard with the
        // current value preselected.
        tvProvince.onThrottledClick {
            plateNumberKeyboard.hide()
            provinceKeyboard.selectProvince(province)
        }
        // After a province is picked it is stored, displayed, and input moves straight back to the
        // plate keyboard.
        provinceKeyboard.provinceSelectListener = {
            province = it
            tvProvince.text = it
            plateNumberKeyboard.show()
        }
        // The two custom keyboards are never shown together: focusing the plate field hides the
        // province keyboard first.
        etPlateNumber.setOnClickListener {
            provinceKeyboard.hide()
            plateNumberKeyboard.show()
        }
        ivTakePhoto.onThrottledClick {
            // The camera opens only after the permission is granted; a denial shows a toast and
            // nothing else happens.
            PermissionRequester.with(activity!!)
                    .permissions(Manifest.permission.CAMERA)
                    .onGranted { takePhoto() }
                    .onDenied { showToastRes(R.string.common_permission_denied_prompt_camera) }
                    .start()
        }
        tvSearch.onThrottledClick { search() }
    }

    override fun initView() {
        super.initView()
        // The plate keyboard is open as soon as the dialog appears, so typing can start at once.
        plateNumberKeyboard.show()
    }

    /**
     * 获取车牌省份简称，同首页
     */
    private fun loadProvince() {
        ApiRequests.provinceShortRequest().bindLifecycle(this).execute(object : StringCallback() {
            override fun onSuccess(result: String?) {
                // The province abbreviation is read from resp.shortForProvince in the raw JSON
                // body.
                province = JSONObject(result).getJSONObject("resp").getString("shortForProvince")
                // A safe call is used because the synthetic view lookup is nullable once the
                // dialog's view is gone.
                tvProvince?.text = province
            }
        })
    }

    /**
     * 查询车辆：车牌不完整时不发请求
     */
    private fun search() {
        // Upper-casing lets lowercase input pass validation, so "b12345" is searched as "B12345".
        val plateNumber = etPlateNumber.text.toString().toUpperCase()
        if (province.isEmpty()) {
            // Without a province the search does not run; the province keyboard opens instead.
            provinceKeyboard.selectProvince(province)
            return
        }
        // An invalid plate returns without a request and without any message.
        if (!InputValidator.validatePlateNumber(plateNumber)) return
        // The loading indicator started here is hidden in onFinish, after either success or error.
        showLoadingRes(R.string.search_vehicle_loading)
        VehicleApi.searchVehicle(province, plateNumber).bindLifecycle(this)
                .execute(object : ModelCallback<VehicleState>(VehicleState::class.java) {
                    override fun onSuccess2(data: VehicleState) {
                        // Only haveVehicle == 1 counts as an existing vehicle; any other value
                        // leads to creating one with the province and plate captured at search
                        // time.
                        if (data.haveVehicle == 1) {
                            // 门店已有该车：打开车辆首页
                            val vehicle = data.vehicle
                            // The dialog is dismissed in the navigate callback, so it stays open
                            // if IVehicleService is missing and no route is returned.
                            RouteService.getService(IVehicleService::class.java)
                                    ?.toVehicleQuery(vehicle.sf, vehicle.hphm, vehicle.brandImg)
                                    ?.navigate(activity!!) { dismissSafely() }
                        } else {
                            createVehicle(province, plateNumber)
                        }
                    }

                    override fun onError2(code: Int, msg: String) {
                        super.onError2(code, msg)
                        showToast(msg)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
    }

    /**
     * 建立车辆档案，然后完善客户信息
     */
    private fun createVehicle(sf: String, hphm: String) {
        // Runs after the search loading has already been hidden, so this request shows no
        // indicator of its own.
        VehicleApi.fetchVehicle(sf, hphm).bindLifecycle(this)
                .execute(object : ModelCallback<VehicleListItem>(VehicleListItem::class.java) {
                    override fun onSuccess2(data: VehicleListItem) {
                        // The route uses the sf, hphm, brand image and model name returned by the
                        // server, not the typed values. It is started from the host activity for a
                        // result, and the host forwards that result to onActivityResult.
                        SearchRoutes.improveCustomerInfoRoute(data.sf, data.hphm, data.brandImg, data.modelName, 0)
                                .navigateForResult(activity!!, REQUEST_IMPROVE_CUSTOMER_INFO)
                    }

                    override fun onError2(code: Int, msg: String) {
                        super.onError2(code, msg)
                        showToast(msg)
                    }
                })
    }

    // 拍摄车牌
    private fun takePhoto() {
        // The camera returns a file path, which is wrapped in a File and handed to the upload
        // chain.
        Album.camera(activity!!)
                .image()
                .onResult { uploadPlatePhoto(File(it)) }
                .start()
    }

    /**
     * 按上传凭证上传车牌照片，再识别车牌
     */
    private fun uploadPlatePhoto(photo: File) {
        // This indicator covers upload and recognition: each error branch here hides it, and on
        // success discernPlate's onFinish hides it.
        showLoadingRes(R.string.search_vehicle_discern_loading)
        VehicleApi.uploadOssArg().bindLifecycle(this)
                .execute(object : ModelCallback<UploadPolicy>(UploadPolicy::class.java) {
                    override fun onSuccess2(data: UploadPolicy) {
                        // The object key is the policy directory plus the current milliseconds
                        // plus .jpg; for example, dir "plate/" at 1700000000000 gives
                        // "plate/1700000000000.jpg".
                        val key = "${data.dir}${System.currentTimeMillis()}.jpg"
                        // The photo goes as a multipart form POST to the policy host, carrying the
                        // key, policy, access id and signature from the policy;
                        // success_action_status "200" asks storage to answer with 200 rather than
                        // an empty 204.
                        NetworkManager.post(data.host, false)
                                .addParam("key", key)
                                .addParam("policy", data.policy)
                                .addParam("OSSAccessKeyId", data.accessid)
                                .addParam("signature", data.signature)
                                .addParam("success_action_status", "200")
                                .addFile("file", photo)
                                .bindLifecycle(this@SearchVehicleDialog)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(result: String?) {
                                        // The public image URL is the host, a slash, and the same
                                        // key used in the upload.
                                        discernPlate("${data.host}/$key")
                                    }

                                    override fun onError(code: Int, message: String) {
                                        hideLoading()
                                        showToast(message)
                                    }
                                })
                    }

                    override fun onError2(code: Int, msg: String) {
                        super.onError2(code, msg)
                        hideLoading()
                        showToast(msg)
                    }
                })
    }

    private fun discernPlate(imgUrl: String) {
        VehicleApi.discernHphm(imgUrl).bindLifecycle(this)
                .execute(object : ModelCallback<VehicleQuery>(VehicleQuery::class.java) {
                    override fun onSuccess2(data: VehicleQuery) {
                        // Recognition overwrites both the province and the plate field, and the
                        // cursor moves to the end of the filled number.
                        province = data.sf
                        tvProvince.text = data.sf
                        etPlateNumber.setText(data.hphm)
                        etPlateNumber.setSelection(data.hphm.length)
                    }

                    override fun onError2(code: Int, msg: String) {
                        super.onError2(code, msg)
                        showToast(msg)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
    }

    /**
     * 宿主界面转来的结果：完善客户信息完成后关闭寻车框
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for this request closes the dialog; a cancelled info screen leaves it
        // open for another search.
        if (requestCode == REQUEST_IMPROVE_CUSTOMER_INFO && resultCode == Activity.RESULT_OK) {
            dismissSafely()
        }
    }
}
