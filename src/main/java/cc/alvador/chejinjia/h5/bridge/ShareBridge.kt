/*
 * Parses the JSON arguments into a ShareEntity with Gson and hands it to the WeChat share
 * provider. If parsing yields null, the user gets a share-failed toast instead. Nothing is
 * reported back to the page.
 */
package cc.alvador.chejinjia.h5.bridge

import cc.alvador.chejinjia.common.helper.ShareProviders
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.base.BaseBridgeHandler
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.lib.share.entity.ShareEntity
import cc.alvador.lib.util.GsonUtils
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

/**
 * 分享
 * H5传递分享内容
 */
class ShareBridge(
	webView: WebView, activity: MyBaseActivity, h5View: H5WebListener, bridgeH5: BridgeH5
) :
	BaseBridgeHandler(webView, activity, h5View, bridgeH5) {

	override fun handle(args: JSONObject) {
		val entity = GsonUtils.fromJson(args.toString(), ShareEntity::class.java)
		if (entity == null) {
			activity?.showToastRes(R.string.h5_share_fail)

		} else {
			ShareProviders.weChatShare.share(entity)
		}
	}

	override val actionName: String
		get() = "alvadorShare"
}
