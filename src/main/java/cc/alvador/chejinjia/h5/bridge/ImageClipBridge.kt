/*
 * Lets a web page pick one image from the album or camera, crop it to a ratio the page supplies,
 * and get it back as a base64 PNG data URI. handle stores the JS callback name and calls
 * pickImage; the picked path goes to clipImage, which starts the Durban cropper under
 * REQUEST_IMAGE_CLIP; the crop then comes back through onActivityResult, which compresses, encodes
 * and answers. callbackName is the state shared by these steps. Success replies with code 1 plus
 * base64; cancellation, a denied picker permission and errors after cropping reply with code 0.
 */
package cc.alvador.chejinjia.h5.bridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Base64
import cc.alvador.chejinjia.common.config.CachePaths
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.util.BitmapUtils
import cc.alvador.lib.util.FileReader
import cc.alvador.lib.util.PermissionRequester
import cc.alvador.lib.util.ResourceUtils
import com.tencent.smtt.sdk.WebView
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import com.yanzhenjie.durban.Controller
import com.yanzhenjie.durban.Durban
import io.reactivex.Observable
import java.io.File
import org.json.JSONObject

class ImageClipBridge(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5)
    : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {

    companion object {
        /** 裁剪图片回调请求码  */
        private const val REQUEST_IMAGE_CLIP = 1001
    }

    override val actionName: String get() {
        return "alvadorImageClip"
    }

    /**
     * Built once per handler from the constructor's activity and reused for every pick, giving the
     * album a dark theme with bgTitle on the status and tool bars.
     */
    private val widget: Widget = Widget.newDarkBuilder(activity)                     // Activity.
            .title(ResourceUtils.getString(R.string.common_choose_picture))                                      // Title of picture list.
            .statusBarColor(ResourceUtils.getColor(R.color.bgTitle))
            .toolBarColor(ResourceUtils.getColor(R.color.bgTitle))
            .build()                                                    // Build.

    /**
     * JS function name taken from the page's emit field; each handle call overwrites it and the
     * later album, cropper and result callbacks read it, so only the latest request gets answered.
     */
    private var callbackName = ""
    override fun handle(args: JSONObject) {
        callbackName = args.getString("emit")
        // getDouble throws JSONException when ratio is missing or not numeric, before the picker
        // opens; a ratio of 2.5 later crops to 2.5:1, width to height.
        val ratio = args.getDouble("ratio").toFloat()
        pickImage(ratio)
    }

    /**
     * 挑选图片
     */
    private fun pickImage(ratio: Float) {
        // Both permissions are requested together because the picker also offers a camera tile;
        // activity!! throws if the handler has no activity.
        PermissionRequester.with(activity!!)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted {
                    com.yanzhenjie.album.Album
                            .image(activity)
                            .multipleChoice()
                            .selectCount(1)
                            .columnCount(3)
                            .camera(true)
                            .widget(widget)                                          // Set the Widget.
                            .onResult(object : com.yanzhenjie.album.Action<ArrayList<AlbumFile>> {
                                override fun onAction(albumFiles: ArrayList<AlbumFile>) {
                                    // Multiple choice capped at one file still returns a list, so
                                    // the single pick is first(), which throws on an empty list.
                                    val path = albumFiles.first().path
                                    clipImage(path, ratio)
                                }
                            })
                            .onCancel(object : com.yanzhenjie.album.Action<String> {
                                override fun onAction(message: String) {
                                    bridge?.executeJS(callbackName, JSONObject().put("code", 0).toString())
                                }
                            })
                            .start()
                }
                .onDenied {
                    // Camera is checked first, so when both are denied only the camera prompt
                    // shows; code 0 is sent in every denied case.
                    if (it.contains(Manifest.permission.CAMERA))
                        activity?.showToastRes(R.string.common_permission_denied_prompt_camera)
                    else if (it.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
                        activity?.showToastRes(R.string.common_permission_denied_prompt_external_storage)
                    bridge?.executeJS(callbackName, JSONObject().put("code", 0).toString())
                }
                .start()
    }

    /**
     * 裁剪图片
     */
    private fun clipImage(imagePath: String, ratio: Float) {
        PermissionRequester.with(activity!!)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted {
                    val controller = Controller.newBuilder()
                            .enable(false)

                            .build()
                    // Crops the chosen path into CachePaths.CACHE_CROP as PNG, locked to ratio:1,
                    // capped at 900 by 400 pixels, with all gestures on; REQUEST_IMAGE_CLIP routes
                    // the result to onActivityResult below.
                    Durban.with(activity!!)
                            .title(ResourceUtils.getString(R.string.h5_clip_image_title))                         // Title.
                            .statusBarColor(ResourceUtils.getColor(R.color.green07))
                            .toolBarColor(ResourceUtils.getColor(R.color.green07))
                            .inputImagePaths(imagePath)                                              // Image path list/array.
                            .outputDirectory(CachePaths.CACHE_CROP)                                 // Image output directory.
                            .maxWidthHeight(900, 400)
                            .aspectRatio(ratio, 1f)
                            .compressFormat(Durban.COMPRESS_PNG)
                            .gesture(Durban.GESTURE_ALL)
                            .controller(controller)
                            .requestCode(REQUEST_IMAGE_CLIP)
                            .start()
                }
                .onDenied {
                    activity?.showToastRes(R.string.common_permission_denied_prompt_external_storage)
                }
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes other than REQUEST_IMAGE_CLIP fall through the when untouched after the
        // base handler has seen them.
        when (requestCode) {
            REQUEST_IMAGE_CLIP -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val paths = Durban.parseResult(data)
                    // The cropper got one input path, so the first parsed output path is the crop.
                    val path = paths.first()
                    // The compressed file is read into bytes, Base64-encoded with DEFAULT flags,
                    // which wrap lines, and prefixed as a PNG data URI; on success the page gets
                    // code 1, on a compression or mapping error code 0, and in all three branches
                    // the cropped file at path is deleted afterwards.
                    BitmapUtils.compressFile(path, { file ->
                        Observable
                                .just(file)
                                .map { FileReader.readBytes(it) }
                                .map { Base64.encode(it, Base64.DEFAULT) }
                                .map { "data:image/png;base64," + String(it) }
                                .applySchedulers()
                                .subscribe({ base64 ->
                                    bridge?.executeJS(callbackName, JSONObject()
                                            .put("code", 1)
                                            .put("base64", base64)
                                            .toString())
                                    File(path).delete()
                                }, {
                                    bridge?.executeJS(callbackName, JSONObject().put("code", 0).toString())
                                    File(path).delete()
                                })
                                .disposeWith(activity!!)
                    }, {
                        bridge?.executeJS(callbackName, JSONObject().put("code", 0).toString())
                        File(path).delete()
                    })
                } else {
                    // A non-OK result or a missing intent, such as backing out of the cropper,
                    // answers code 0.
                    bridge?.executeJS(callbackName, JSONObject().put("code", 0).toString())
                }
            }
        }
    }
}
