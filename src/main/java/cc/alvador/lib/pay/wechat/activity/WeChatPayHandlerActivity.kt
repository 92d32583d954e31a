/*
 * Abstract base activity that receives WeChat's result intent. It passes the intent to the shared
 * client on a background thread using Anko `doAsync`. It then switches to the UI thread to report
 * pay responses to the callback saved by `WeChatPay`. Using `WeChatPay.wxApi` here requires
 * `appId` to be set already.
 */
package cc.alvador.lib.pay.wechat.activity

import android.app.Activity
import android.os.Bundle
import cc.alvador.lib.pay.wechat.R
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 微信支付回调处理
 *
 */
abstract class WeChatPayHandlerActivity : Activity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        doAsync {
            WeChatPay.wxApi.handleIntent(intent, object : IWXAPIEventHandler {
                override fun onResp(resp: BaseResp) {
                    uiThread {
                        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                            handleResponse(resp)
                        }
                        // The activity finishes after any response, including responses that are
                        // not payments.
                        finish()
                    }
                }

                override fun onReq(req: BaseReq) {}
            })
        }
    }

    private fun handleResponse(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LogUtils.debug("微信支付成功")
            WeChatPay.callback?.onSuccess()
        } else {
            LogUtils.debug("微信支付失败")
            // Every non-OK error code, cancellation included, is reported as -1 with a generic
            // message. A null callback means no one is notified.
            WeChatPay.callback?.onFailure(-1, ResourceUtils.getString(R.string.pay_fail))
        }
    }
}
