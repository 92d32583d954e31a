/*
 * Handles the alvadorLogout action by logging out through LogoutHelper with a message from the
 * page, passing false as the third argument on every call.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.util.ResourceUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

class LogoutBridge(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5)
    : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
    override val actionName: String get() {
        return "alvadorLogout"
    }

    override fun handle(args: JSONObject) {
        // 登出
        val desc = args.optString("desc", null) ?: ResourceUtils.getString(R.string.h5_logout_desc)
        LogoutHelper.logout(activity, desc, false)
    }
}
