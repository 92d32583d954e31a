/*
 * Refreshes the login token when the H5 page reports that it is invalid. handle gets the authorize
 * request from the launch service, binds it to the activity lifecycle and executes it. On success
 * the new token is saved in TokenHolder and sent to the page's emit callback as {"token": ...}. On
 * error the user sees a toast or is logged out.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.LogUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * token失效，重新刷新token
 */
class ReAuthorityBridge(
	webView: WebView,
	activity: MyBaseActivity,
	h5View: H5WebListener,
	bridgeH5: BridgeH5
) : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {

	override fun handle(args: JSONObject) {
		activity ?: return
		val authorizeRequest =
			RouteService.getService(ILaunchService::class.java)?.getAuthorizeRequest() ?: return
		authorizeRequest.bindLifecycle(activity!!)?.execute(object : ModelCallback<UserInfo>(
			UserInfo::class.java,
			false
		) {
			override fun onSuccess2(data: UserInfo) {
				LogUtils.debug("刷新token成功")
				// The token is saved natively before it is handed to the page.
				TokenHolder.getInstance().setToken(data.token)

				val result = JSONObject()
				result.put("token", data.token)
				// emit is read only here, so a missing key fails only after a successful refresh.
				bridge?.executeJS(args.getString("emit"), result.toString())
			}

			override fun onError2(code: Int, message: String) {
				super.onError2(code, message)
				LogUtils.debug("刷新token失败")
				// A negative code only shows the message as a toast. A code of zero or above logs
				// the user out with that message.
				if (code < 0) {
					activity?.showToast(message)

				} else {
					LogoutHelper.logout(activity, message, false)
				}
			}
		})
	}


	override val actionName: String
		get() = "reAuthority"
}
