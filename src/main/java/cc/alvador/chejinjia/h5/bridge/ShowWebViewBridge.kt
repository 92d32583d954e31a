/*
 * Opens a new H5 screen for a URL the page supplies. handle looks up IH5Service through
 * RouteService and passes it the url, the fixed green07 color and the page's data object
 * serialized back to a JSON string, then navigates from the current activity. If the activity, the
 * service or the returned route is null, nothing happens.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

class ShowWebViewBridge(webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5)
    : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
    override val actionName: String get() {
        return "alvadorShowWebView"
    }

    override fun handle(args: JSONObject) {
        activity?.let {
            RouteService.getService(IH5Service::class.java)?.let { h5Service ->
                val url = args.getString("url")
                val topColor = ResourceUtils.getColor(R.color.green07)
                val h5Data = args.getJSONObject("data").toString()
                h5Service.toH5Activity(url, topColor, h5Data)?.navigate(it)
            }
        }
    }
}
