/*
 * Handles the H5 action "alvadorCall" by reading a phone number from args and passing it, with the
 * current activity, to PhoneUtils.call.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.util.PhoneUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONException
import org.json.JSONObject

/**
 * 电话
 *
 */
class CallMethod(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5) :
        BaseBridgeHandler(webView, activity, h5View, bridgeH5) {

    override val actionName: String = "alvadorCall"

    @Throws(JSONException::class)
    override fun handle(args: JSONObject) {
        // If "num" is absent, getString throws JSONException. BridgeH5.postMessage catches and
        // logs it, and no call is placed.
        val phone = args.getString("num")
        // Once the bridge has been released and activity is null, let skips the call.
        this.activity?.let { PhoneUtils.call(it, phone) }
    }
}
