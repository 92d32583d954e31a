/*
 * Sets the native page title from the title argument of the H5 call.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

class TitleBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) :
	BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
	override fun handle(args: JSONObject) {
		// A null page ignores the call. A missing title key makes getString throw a JSONException.
		page?.apply {
			setPageTitle(args.getString("title"))
		}
	}

	override val actionName: String
		get() = "alvadorTitle"
}
