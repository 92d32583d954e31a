/*
 * Handles the alvadorClose action by asking this handler's page to close itself; the arguments are
 * ignored, and when page is null the call does nothing.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

class CloseBridge(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5)
    : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
    override val actionName: String get() {
        return "alvadorClose"
    }

    override fun handle(args: JSONObject) {
        // 关闭当前界面
        page?.closePage()
    }
}
