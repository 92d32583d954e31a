/*
 * Routes calls from H5 JavaScript to native handlers and pushes native data back into the page.
 * JavaScript calls postMessage with a JSON string that holds a "method" name and "args". The
 * parsed message is dispatched on the UI thread to the first registered handler whose actionName
 * matches. The handlers are created once during construction and share this object's webView,
 * activity and h5View. onActivityResult fans out to every handler, and destroyReference drops the
 * shared references and releases each handler. Native-to-H5 traffic goes through executeJS, which
 * calls window.bridge.emit in the page.
 */
package cc.alvador.chejinjia.h5.bridge

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.model.H5AppInfo
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.FileUriUtils
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.PermissionRequester
import cc.alvador.lib.util.ResourceUtils
import com.tencent.smtt.sdk.WebView
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import org.json.JSONException
import org.json.JSONObject

/**
 * JS与Android原生交互代理类
 *
 * @property webView WebView
 * @property activity MyBaseActivity
 * @property h5View H5WebListener
 * @property nativeMethodList ArrayList<BaseBridgeHandler>
 */
class BridgeH5(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener) {
    /**
     * These are nullable vars so that destroyReference can clear them, which is why every use goes
     * through ?. or !!.
     */
    private var webView: WebView? = webView
    private var activity: MyBaseActivity? = activity
    private var h5View: H5WebListener? = h5View

    /**
     * Lookup is a linear scan in insertion order, so if two handlers shared an actionName, only
     * the one added first in initNativeMethod would run.
     */
    private val nativeMethodList: ArrayList<BaseBridgeHandler> = arrayListOf()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below the fields it reads.
     */
    init {
        initNativeMethod()
    }

    companion object {
        /**
         * 打开相册选择图片
         *
         * @param activity MyBaseActivity 权限问题必须在Activity或者Fragment中调用
         * @param action Function1<Uri, Unit> 图片选择后的操作
         */
        fun pickPicture(activity: MyBaseActivity, action: (Uri) -> Unit) {
            // 显示相册组件
            val albumWidget = Widget.newDarkBuilder(activity)
                    .title(ResourceUtils.getString(R.string.common_choose_picture))// 标题。
                    .statusBarColor(ResourceUtils.getColor(R.color.bgTitle))
                    .toolBarColor(ResourceUtils.getColor(R.color.bgTitle))
                    .build()

            // 申请权限后打开相册
            PermissionRequester.with(activity).permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted { permissions ->
                        Album.image(activity)
                                .multipleChoice()
                                .selectCount(1)
                                .columnCount(3)
                                .camera(true)
                                .widget(albumWidget)           // Widget配置。
                                .onResult(object : Action<ArrayList<AlbumFile>> {
                                    // Only the first album entry is used, since selectCount(1)
                                    // limits the user to a single picture.
                                    override fun onAction(albums: ArrayList<AlbumFile>) {
                                        val picPath = albums.first().path
                                        val uri = FileUriUtils.getFileUri(picPath)
                                        action(uri!!)
                                    }
                                })
                                .onCancel(object : Action<String> {
                                    override fun onAction(message: String) {
                                        // Cancelling delivers Uri.EMPTY instead of a file Uri, so
                                        // callers tell a cancel apart from a pick by comparing
                                        // with Uri.EMPTY.
                                        action(Uri.EMPTY)
                                    }
                                })
                                .start()
                    }
                    .onDenied { permissions ->
                        when {
                            // When both permissions are denied, only the camera prompt appears,
                            // because when stops at the first matching branch.
                            permissions.contains(Manifest.permission.CAMERA) -> activity.showToastRes(R.string.common_permission_denied_prompt_camera)
                            permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) -> activity.showToastRes(R.string.common_permission_denied_prompt_external_storage)
                        }
                    }.start()
        }
    }

    /**
     * 分发内容
     *
     * @param json String
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(json: String) {
        // The raw message is logged before parsing. A malformed string, or one with no "method",
        // throws JSONException here on the calling thread, outside the try below.
        LogUtils.verbose(json)

        // 创建任务
        val message = JSONObject(json)
        val method = message.getString("method")

        // 执行任务
        activity?.runOnUiThread {
            // Any exception from dispatch or from a handler is logged and swallowed, so a bad call
            // does not crash the UI thread.
            try {
                distributeTask(method, message)
            } catch (e: Exception) {
                LogUtils.printThrowable(e)
            }
        }
    }

    /**
     * 分发任务
     *
     * @param method String
     * @param message JSONObject
     */
    @Throws(JSONException::class)
    private fun distributeTask(method: String, message: JSONObject) {
        for (bridge in nativeMethodList) {

            // 检测请求是否为该方法
            if (bridge.actionName == method) {
                // "args" must be a JSON object. If it is missing or has another type,
                // getJSONObject throws, and the try in postMessage logs the error.
                val args = message.getJSONObject("args")
                bridge.handle(args)
                // Returning here means the unsupported-method log below runs only when no handler
                // matched.
                return
            }
        }

        LogUtils.error("H5调用了Native未支持的方法")
    }

    /**
     * 初始化Native方法
     */
    private fun initNativeMethod() {
        // The !! assertions rely on the constructor arguments still being set. Each handler
        // receives the same webView, activity, h5View and this bridge.
        nativeMethodList.add(TitleBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(CloseBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(PayBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(ReAuthorityBridge(webView!!, this.activity!!, h5View!!, this))

        // 添加后退方法
        nativeMethodList.add(BackMethod(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(AlertMethod(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(ShareBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(ModelIdBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(ShowWebViewBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(CloseAllBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(LogoutBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(ServiceListBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(CallMethod(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(BalanceBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(ImageClipBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(VehicleIndexBridge(webView!!, this.activity!!, h5View!!, this))

        nativeMethodList.add(AddedVehicleListBridge(webView!!, this.activity!!, h5View!!, this))
    }

    /**
     * onActivityResult事件
     *
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // No filtering by requestCode happens here, so every handler receives every result.
        nativeMethodList.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 释放内存
     */
    fun destroyReference() {
        // After these are cleared, executeJS loads nothing and postMessage no longer dispatches,
        // because both reach the WebView and activity through these null-safe references.
        webView = null
        activity = null
        h5View = null

        // The handlers are released, but the list itself stays populated.
        nativeMethodList.forEach { it.release() }
    }

    /**
     * 初始化H5
     */
    fun alvadorInit(fromPage: String) {
        // Builds the startup payload from the session token, the device UUID, the platform
        // "android", the app version and the calling page. It then emits that payload to H5 as
        // alvadorInit.
        val h5Info = H5AppInfo()
        h5Info.token = TokenHolder.getInstance().getToken()
        h5Info.platform = "android"
        h5Info.UUID = UuidHolder.getInstance().getUuid()
        h5Info.appVersion = AppUtil.getVersionName()
        h5Info.fromPage = fromPage
        // executeJS leaves this payload's JSON out of the verbose log because it carries the
        // token.
        executeJS("alvadorInit", GsonUtils.toJson(h5Info))
    }

    /**
     * 将Native数据传递给H5
     *
     * @param json String
     */
    fun alvadorData(json: String) {
        // json is inserted into the script unchanged, so it must already be a valid JavaScript
        // expression such as an object literal.
        executeJS("alvadorData", json)
    }

    fun executeJS(method: String, json: String) {
        LogUtils.debug("mehtod: $method")
        // 初始化数据含有token，不写入日志
        if (method != "alvadorInit") LogUtils.verbose(json)
        // The method name goes inside single quotes and json is inserted raw. For example,
        // executeJS("alvadorData", "{\"a\":1}") loads javascript:window.bridge.emit('alvadorData',
        // {"a":1}).
        webView?.loadUrl("javascript:window.bridge.emit('$method', $json)")
    }
}
