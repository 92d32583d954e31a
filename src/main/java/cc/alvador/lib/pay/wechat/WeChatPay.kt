/*
 * Starts a WeChat payment for an order through one shared SDK client kept in the companion object.
 * `appId` must be set before the client is first used. `pay` first checks that WeChat is installed
 * and supports payment, and otherwise returns after a toast without calling the callback. It then
 * stores the callback and sends a `PayReq` built from the order. `WeChatPayHandlerActivity`
 * reports the result later by reading the stored callback.
 */
package cc.alvador.lib.pay.wechat

import android.app.Activity
import cc.alvador.lib.pay.PayCallback
import cc.alvador.lib.pay.Payer
import cc.alvador.lib.pay.wechat.model.WeChatPayOrder
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付
 *
 */
class WeChatPay : Payer<WeChatPayOrder> {
    companion object {
        /**
         * There is one static slot, so each `pay` call replaces the previous callback.
         */
        var callback: PayCallback? = null
            private set

        var appId = ""
        /**
         * The client is created on first access and then reused, so changing `appId` later has no
         * effect. If the initialiser throws, nothing is cached and the next access tries again.
         */
        internal val wxApi: IWXAPI by lazy {
            if (appId == "")
                throw IllegalArgumentException("you must set wechat appId before use")
            WXAPIFactory.createWXAPI(AppUtil.context, appId, true).apply { registerApp(appId) }
        }
    }

    override fun pay(entity: WeChatPayOrder, activity: Activity, callback: PayCallback) {
        if (!wxApi.isWXAppInstalled) {
            ToastUtils.showShortToastRes(R.string.pay_wechat_not_install_wechat)
            return
        }
        if (wxApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils.showShortToastRes(R.string.pay_wechat_not_support_api)
            return
        }

        // The callback is stored before `sendReq` so that it is already in place when the handler
        // activity receives the response.
        WeChatPay.callback = callback

        val req = PayReq()
        req.apply {
            this.appId = entity.appid
            this.partnerId = entity.partnerid
            this.prepayId = entity.prepayid
            this.packageValue = entity.packageValue
            this.nonceStr = entity.noncestr
            this.timeStamp = entity.timestamp
            this.sign = entity.sign
        }
        wxApi.sendReq(req)
    }
}
