/*
 * Handles the H5 action alvadorAddedVehicleList by reading a start time, an end time and a type
 * from the JSON arguments and opening the added-vehicle list through the vehicle service.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.route.RouteService
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * 显示车辆信息
 *
 */
class AddedVehicleListBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
	override fun handle(args: JSONObject) {
		// Without an activity there is nothing to navigate from, so the call is dropped.
		val activity = activity ?: return
		RouteService.getService(IVehicleService::class.java)?.apply {
			// getLong throws a JSONException when startTime or endTime is missing or not numeric.
			toAddedVehicleList(
				args.getLong("startTime"),
				args.getLong("endTime"),
				args.getString("type") ?: ""
			)?.navigate(activity)
		}
	}

	override val actionName: String
		get() = "alvadorAddedVehicleList"
}
