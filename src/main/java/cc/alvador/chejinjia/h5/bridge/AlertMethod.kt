/*
 * Bridge handler for the H5 action "alvadorAlert": it logs the whole argument object at error
 * level and shows it to the user as a toast.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.util.LogUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * 提示信息
 *
 */
class AlertMethod(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5) :
        BaseBridgeHandler(webView, activity, h5View, bridgeH5) {

    override val actionName: String = "alvadorAlert"

    override fun handle(args: JSONObject) {
        // The toast shows the full serialized args, not a single field, so {"msg":"hi"} is
        // displayed as that whole JSON text.
        val msg = args.toString()
        LogUtils.error(msg)
        activity?.showToast( msg)
    }
}
