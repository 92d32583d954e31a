/*
 * Opens the quote record page through the record service, passing sf, hphm and the integer
 * condition as a string, and navigates from the hosting activity.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.route.RouteService
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * 服务清单
 */
class ServiceListBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
	override fun handle(args: JSONObject) {
		// Without an activity or a record service, no navigation happens.
		val activity = activity ?: return
		RouteService.getService(IRecordService::class.java)?.apply {
			// getString and getInt throw a JSONException when a key is missing. A condition of 2
			// is passed as "2".
			toQuoteRecord(
				args.getString("sf"),
				args.getString("hphm"),
				"${args.getInt("condition")}"
			)?.navigate(activity)
		}
	}

	override val actionName: String
		get() = "alvadorShowServiceList"
}
