/*
 * Base for one H5 bridge action: a subclass names the action in actionName and reads its JSON
 * arguments in handle, which may throw JSONException, while onActivityResult does nothing unless
 * overridden.
 */
package cc.alvador.chejinjia.h5.base

import android.content.Intent
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.bridge.BridgeH5
import cc.alvador.chejinjia.h5.listener.H5WebListener
import com.tencent.smtt.sdk.WebView
import org.json.JSONException
import org.json.JSONObject

/**
 * H5 与应用之间建立通信的 Bridge 基类
 *
 * 子类需要实现 [actionName] 和 [handle] 方法
 *
 */
abstract class BaseBridgeHandler(
    protected var webView: WebView?,
    protected var activity: MyBaseActivity?,
    protected var page: H5WebListener?,
    protected var bridge: BridgeH5?
) {

    abstract val actionName: String

    @Throws(JSONException::class)
    abstract fun handle(args: JSONObject)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 子类按需重写此方法以处理页面返回结果
    }

    /**
     * Nulls all four references, so any subclass code that runs after this finds each of them
     * null.
     */
    fun release() {
        webView = null
        activity = null
        page = null
        bridge = null
    }

}
