/*
 * Opens the recharge page when the H5 page reports an insufficient balance, and reloads the page
 * after the user comes back. handle starts the route for a result with a private request code, and
 * onActivityResult checks for that same code, so only the result of this route reloads the page.
 */
package cc.alvador.chejinjia.h5.bridge

import android.app.Activity
import android.content.Intent
import cc.alvador.chejinjia.common.provider.IUserService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.route.RouteService
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * 余额不足，跳转到用户页面
 */
class BalanceBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Results for other request codes are ignored here.
		if (requestCode != REQUEST_USER_CODE) {
			return
		}
		// A cancelled or unsuccessful return leaves the page as it is.
		if (resultCode == Activity.RESULT_OK) {
			page?.loadPage()
		}
	}

	override fun handle(args: JSONObject) {
		activity?.apply {
			RouteService.getService(IUserService::class.java)?.toRechargePage("h5")?.navigateForResult(
				this,
				REQUEST_USER_CODE
			)
		}
	}

	override val actionName: String
		get() = "alvadorBalanceNotSufficient"

	companion object {
		/**
		 * Must stay distinct from the other request codes that reach this activity, or another
		 * handler's result could trigger a reload.
		 */
		private const val REQUEST_USER_CODE = 1002
	}
}
