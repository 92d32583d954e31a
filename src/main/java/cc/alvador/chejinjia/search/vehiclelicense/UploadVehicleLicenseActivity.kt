/*
 * Lets the user pick a vehicle license photo by camera or album, compresses and previews it, then
 * uploads it for recognition against the province and plate number passed in by route. initState
 * reads the route parameters and builds the album widget that the album picker uses later.
 * loadVehicleLicense stores the compressed file and enables submit. doUpload sends that file and,
 * when the plate matches, opens the info screen with request code 1001, whose OK result is passed
 * back to this screen's caller.
 */
package cc.alvador.chejinjia.search.vehiclelicense

import android.Manifest
import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.search.R
import cc.alvador.chejinjia.search.api.VehicleApi
import cc.alvador.chejinjia.search.model.VehicleLicense
import cc.alvador.chejinjia.search.route.SearchRoutes
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.glide.GlideApp
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.BitmapUtils
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.PermissionRequester
import cc.alvador.lib.util.ResourceUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.api.widget.Widget
import java.io.File
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.activity_upload_vehicle_license.*

@Route(path = "/search/uploadVehicleLicense")
class UploadVehicleLicenseActivity : MyBaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.activity_upload_vehicle_license
    }

    companion object

    // Reports the chosen source through its listener: 1 starts the camera flow, 2 the album flow,
    // and any other value is ignored.
    private val imagePicker = VehicleLicenseChooseDialog()
    private var province = ""
    private var plateNumber = ""
    private var isAdd = false
    private var isBack = false
    // Assigned only when compression succeeds in loadVehicleLicense; doUpload reads it, so submit
    // must stay disabled until then or the lateinit access throws.
    private lateinit var vehicleLicenseFile: File
    private lateinit var albumWidget: Widget

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // isAdd picks the add or update wording and is forwarded with isBack to the next screen.
        RouteParams(this).run {
            province = getString("sf")
            plateNumber = getString("hphm")
            isAdd = getBoolean("isAdd")
            isBack = getBoolean("isBack")
        }

        albumWidget = Widget.newDarkBuilder(this).title(ResourceUtils.getString(R.string.common_choose_picture)).statusBarColor(ResourceUtils.getColor(R.color.bgTitle)).toolBarColor(ResourceUtils.getColor(R.color.bgTitle)).build()
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        updateTitleAndMessage()
    }

    override fun initListener() {
        super.initListener()

        //点击上传行驶证
        llUploadVehicleLicense.onThrottledClick {
            imagePicker.show(supportFragmentManager)
        }

        //行驶证镜头（相册/相机）
        imagePicker.listener = {
            when (it) {
            //拍照
                1 -> {
                    // Each source is gated by its own runtime permission; on denial only a toast
                    // is shown and no picker opens.
                    PermissionRequester.with(this)
                            .permissions(Manifest.permission.CAMERA)
                            .onGranted {
                                takePhoto()
                            }
                            .onDenied {
                                showToastRes(R.string.common_permission_denied_prompt_camera)
                            }
                            .start()
                }
            //打开相册多选界面
                2 -> {
                    PermissionRequester.with(this)
                            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .onGranted {
                                openAlbumMultiPicker()
                            }
                            .onDenied {
                                showToastRes(R.string.common_permission_denied_prompt_external_storage)
                            }
                            .start()
                }
            }
        }

        //点击删除
        ivDelete.onThrottledClick {
            // Only hides the preview and blocks submit; vehicleLicenseFile keeps its last value
            // until a new image is loaded.
            tvSubmit.isEnabled = false
            invisibleViews(ivVehicleLicense,
                    ivDelete)
        }

        //点击图片
        ivVehicleLicense.onThrottledClick { }

        //点击提交识别图片
        tvSubmit.onThrottledClick {
            doUpload()
        }
    }


    //更新标题内容和消息内容
    private fun updateTitleAndMessage() {
        // One builder serves both texts; in the add branch only the message uses it, e.g. province
        // "X" and plateNumber "123" give add_message_start + "X123" + add_message_end.
        val content = StringBuilder()
        if (isAdd) {
            titleLayout.setTitle(ResourceUtils.getString(R.string.search_upload_vehicle_license_add_title))
            tvMessage.text = content
                    .append(ResourceUtils.getString(R.string.search_upload_vehicle_license_add_message_start))
                    .append(province)
                    .append(plateNumber)
                    .append(ResourceUtils.getString(R.string.search_upload_vehicle_license_add_message_end))
        } else {
            titleLayout.setTitle(content
                    .append(ResourceUtils.getString(R.string.search_upload_vehicle_license_update_title_start))
                    .append(province)
                    .append(plateNumber)
                    .append(ResourceUtils.getString(R.string.search_upload_vehicle_license_update_title_end))
                    .toString())

            // Clears the title already appended; without it the message would start with the whole
            // title.
            content.setLength(0)
            tvMessage.text = content
                    .append(ResourceUtils.getString(R.string.search_upload_vehicle_license_update_message_start))
                    .append(province)
                    .append(plateNumber)
                    .append(ResourceUtils.getString(R.string.search_upload_vehicle_license_update_message_end))
                    .toString()
        }

    }

    //        用相机拍摄图片
    private fun takePhoto() {
        Album.camera(this)
                .image()
                .onResult {
                    loadVehicleLicense(it)
                }
                .start()
    }

    /**
     * Open Album Multi picker.
     */
    private fun openAlbumMultiPicker() {
        // selectCount(1) limits the selection to one image, so first() in the result is the only
        // picked path.
        Album.image(this) // Image selection.
                .multipleChoice()
                .selectCount(1)
                .columnCount(3)
                .camera(true)
                .widget(albumWidget)
                .onResult {
                    loadVehicleLicense(it.first().path)
                }
                .start()
    }

    // 加载行驶证
    private fun loadVehicleLicense(path: String) {

        // Disabled before compression so a tap meanwhile cannot upload an unset or earlier file;
        // only the success callback re-enables it.
        tvSubmit.isEnabled = false

        BitmapUtils.compressFile(path, {
            vehicleLicenseFile = it

            // The preview loads the original path, while the upload uses the compressed file.
            GlideApp.with(this)
                    .load(path)
                    .circleCrop()
                    .transform(CenterCrop(), RoundedCornersTransformation(DimenUtils.dpToPx(6f), 0))
                    .into(ivVehicleLicense)

            showViews(ivDelete, ivVehicleLicense)

            tvSubmit.isEnabled = true

        }, {
            showToastRes(R.string.search_upload_vehicle_license_compress_fail)
        })

    }

    //上传
    private fun doUpload() {
        showLoadingRes(R.string.search_upload_vehicle_license_loading)
        VehicleApi.discernVehicleLicense(province, plateNumber, vehicleLicenseFile)
                .bindLifecycle(this)
                .execute(object : ModelCallback<VehicleLicense>(VehicleLicense::class.java) {
                    // Hides the loading dialog opened at the start of doUpload.
                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }

                    // The check compares concatenations, so sf "A" with hphm "B12" matches
                    // province "AB" with plateNumber "12", since both give "AB12".
                    override fun onSuccess2(data: VehicleLicense) {
                        //弹出行驶证信息修改界面
                        if (data.sf + data.hphm != province + plateNumber) {
                            showToastRes(R.string.search_upload_vehicle_license_plate_number_inconsistency)
                        } else {
                            // Request code 1001 here must match the check in onActivityResult.
                            SearchRoutes.vehicleLicenseInfoRoute(data, isAdd, isBack).navigateForResult(this@UploadVehicleLicenseActivity, 1001)
                        }
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        showToast(message)
                    }
                })
    }


    //监听行驶识别结果界面返回数据
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // For 1001, any result other than RESULT_OK leaves this screen open for a retry; on OK the
        // returned intent goes unchanged to the caller.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

}
