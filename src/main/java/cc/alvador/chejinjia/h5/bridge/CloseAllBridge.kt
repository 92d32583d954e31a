/*
 * Handles the page's alvadorCloseAll action by posting a fresh H5Config on the default EventBus,
 * so every subscriber registered for that event type reacts; the arguments are ignored and no view
 * is touched here.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.config.H5Config
import cc.alvador.chejinjia.h5.listener.H5WebListener
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CloseAllBridge(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5)
    : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
    override val actionName: String get() {
        return "alvadorCloseAll"
    }

    override fun handle(args: JSONObject) {
        // 关闭所有Activity H5相关界面
        EventBus.getDefault().post(H5Config())
    }
}
