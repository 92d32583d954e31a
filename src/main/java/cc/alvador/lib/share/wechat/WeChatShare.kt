/*
 * Sends a web page link to a WeChat chat through the WeChat open SDK. share first checks that
 * WeChat is installed and that it supports at least Build.MIN_SDK_INT; if either check fails it
 * shows a toast and returns. It builds the page object and the message text from the entity. It
 * then loads a thumbnail off the main thread and, back on the UI thread, wraps everything in a
 * SendMessageToWX request for the chat session scene. The companion holds appId and a lazily
 * created, registered IWXAPI that WeChatShareHandlerActivity also uses.
 */
package cc.alvador.lib.share.wechat

import cc.alvador.lib.share.callback.ShareTarget
import cc.alvador.lib.share.entity.ShareEntity
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.BitmapUtils
import cc.alvador.lib.util.ToastUtils
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class WeChatShare : ShareTarget {
    override fun share(entity: ShareEntity) {
        if (!wxApi.isWXAppInstalled) {
            ToastUtils.showShortToastRes(R.string.share_wechat_not_install_wechat)
            return
        }
        if (wxApi.wxAppSupportAPI < Build.MIN_SDK_INT) {
            ToastUtils.showShortToastRes(R.string.share_wechat_not_support_share)
            return
        }

        val webPage = WXWebpageObject()
        webPage.webpageUrl = entity.url
        val msg = WXMediaMessage()
        msg.title = entity.title
        msg.description = entity.content
        doAsync {
            // When the image cannot be loaded, the message is sent without thumbnail data.
            val bmp = BitmapUtils.loadBitmap(entity.imgUrl, 100, 100)
            if (bmp != null) {
                msg.thumbData = BitmapUtils.compressToBytes(bmp)
            }

            uiThread {
                val req = SendMessageToWX.Req()
                // The transaction is the type followed by the current milliseconds, e.g. "webPage"
                // and 12345 give "webPage12345".
                req.transaction = createTransaction("webPage")
                msg.mediaObject = webPage
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                // 调用api接口，发送数据到微信
                wxApi.sendReq(req)
            }
        }
    }

    private fun createTransaction(type: String?): String {
        // With a null type, only the millisecond count is returned.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    companion object {
        var appId: String = ""
            get() {
                // Reading appId while it is empty throws, so it must be assigned before wxApi is
                // first touched.
                if (field == "") {
                    throw IllegalArgumentException("you must set wechat appid before use wechat share")
                }
                return field
            }
        /**
         * Created once on first access, which captures appId at that moment; later changes to
         * appId do not reach this instance.
         */
        internal val wxApi: IWXAPI by lazy {
            if (appId == "") {
                throw IllegalArgumentException("you must set wechat appId before use")
            }
            val api = WXAPIFactory.createWXAPI(AppUtil.context, appId, true)
            api.registerApp(appId)
            api
        }
    }
}
