/*
 * Shares a ShareEntity as an Alipay web-page message. share first checks that Alipay is installed
 * and supports the share API. If either check fails, it shows a toast and returns. Otherwise it
 * sends a request whose title, description, link and thumbnail come from the entity. The API
 * object is created lazily from the companion appId, which must be set first.
 */
package cc.alvador.lib.share.alipay

import cc.alvador.lib.share.callback.ShareTarget
import cc.alvador.lib.share.entity.ShareEntity
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.ToastUtils
import com.alipay.share.sdk.openapi.APAPIFactory
import com.alipay.share.sdk.openapi.APMediaMessage
import com.alipay.share.sdk.openapi.APWebPageObject
import com.alipay.share.sdk.openapi.IAPApi
import com.alipay.share.sdk.openapi.SendMessageToZFB

class AlipayShare : ShareTarget {

    override fun share(entity: ShareEntity) {
        if (!api.isZFBAppInstalled) {
            ToastUtils.showShortToastRes(R.string.share_alipay_not_install_alipay)
            return
        }

        if (!api.isZFBSupportAPI) {
            ToastUtils.showShortToastRes(R.string.share_alipay_not_support_share)

            return
        }

        api.sendReq(SendMessageToZFB.Req().apply {
            message = APMediaMessage().apply {
                title = entity.title
                description = entity.content
                mediaObject = APWebPageObject().apply {
                    webpageUrl = entity.url
                }

                thumbUrl = entity.imgUrl
            }
        })
    }

    companion object {
        // 填写从支付宝开放平台申请的appId。
        var appId: String = ""
            get() {
                // Reading appId while it still holds its initial empty value throws, so the first
                // share and the handler activity fail fast until the id is configured.
                if (field == "") {
                    throw IllegalArgumentException("you must set alipay appid before use alipay share")
                }

                return field
            }
    }

    /**
     * Created on first access and then reused for later shares, so appId is read only once per
     * AlipayShare instance.
     */
    val api: IAPApi by lazy { APAPIFactory.createZFBApi(AppUtil.context, appId, true) }
}
