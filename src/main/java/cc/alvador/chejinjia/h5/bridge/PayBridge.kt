/*
 * Starts an Alipay or WeChat payment requested by the H5 page and reports the outcome to it.
 * handle reads type, content and emit, builds a single PayCallback, and passes it to the provider
 * chosen by type. Both callback paths serialize an H5Result to JSON and hand it to
 * bridge?.executeJS under the emit name.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.helper.PaymentProviders
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.chejinjia.h5.model.H5Result
import cc.alvador.lib.pay.PayCallback
import cc.alvador.lib.pay.alipay.model.AlipayMessage
import cc.alvador.lib.pay.wechat.model.WeChatPayOrder
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.ResourceUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

class PayBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) : BaseBridgeHandler(webView, activity, h5View, bridgeH5) {

	override fun handle(args: JSONObject) {
		activity ?: return
		val type = args.getString("type")
		val content = args.getString("content")
		// emit is the name of the page's result callback and is used on both success and failure.
		val emit = args.getString("emit")

		val payCallback: PayCallback = object : PayCallback {
			override fun onSuccess() {
				val result = H5Result()
				// resCode is 1 on success and 0 on failure, each with a localized message.
				result.resCode = 1
				result.message = ResourceUtils.getString(R.string.h5_pay_success)
				bridge?.executeJS(emit, GsonUtils.toJson(result))
			}

			override fun onFailure(code: Int, msg: String) {
				val result = H5Result()
				result.resCode = 0
				result.message = ResourceUtils.getString(R.string.h5_pay_fail)
				bridge?.executeJS(emit, GsonUtils.toJson(result))
			}
		}

		// For "al" the content string goes into AlipayMessage.str as it is. Any type other than
		// "al" or "wx" starts no payment and never calls back.
		if ("al" == type) {
			val order = AlipayMessage()
			order.str = content
			PaymentProviders.alipayPay.pay(order, activity!!, payCallback)
		} else if ("wx" == type) {
			val weChatPayOrder = GsonUtils.fromJson(content, WeChatPayOrder::class.java)
			// WeChat content that Gson cannot parse is reported to the page as a failure with code
			// 0 and an empty message.
			if (weChatPayOrder == null) {
				payCallback.onFailure(0, "")

			} else {
				PaymentProviders.weChatPay.pay(weChatPayOrder, activity!!, payCallback)
			}
		}

	}

	override val actionName: String
		get() = "alvadorPay"
}
