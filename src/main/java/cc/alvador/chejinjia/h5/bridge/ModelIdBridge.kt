/*
 * Converts the whole JSON argument object into a VehicleModelInfo with Gson and posts it as an
 * UpdateModelIdEvent on the default EventBus, so any subscriber receives the chosen model; nothing
 * is sent back to the page.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.event.vehicle.UpdateModelIdEvent
import cc.alvador.chejinjia.common.model.VehicleModelInfo
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.util.GsonUtils
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 设置车型Id
 */
class ModelIdBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
	override fun handle(args: JSONObject) {
		val entity = GsonUtils.fromJson(args.toString(), VehicleModelInfo::class.java)

		// When Gson returns null, no event is posted and the page gets no feedback.
		entity?.apply {
			EventBus.getDefault().post(UpdateModelIdEvent(this))
		}
	}

	override val actionName: String
		get() = "alvadorSetModelId"
}
