/*
 * Receives WeChat SDK callbacks. onCreate hands its launching intent to the shared
 * WeChatShare.wxApi, which reports back through an IWXAPIEventHandler. Responses to a send-message
 * command go to handleResult, which calls onShareSuccess when errCode is ERR_OK and onShareFailure
 * otherwise; subclasses override these hooks. The activity finishes after any response, not only
 * share responses.
 */
package cc.alvador.lib.share.wechat

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * @describe 处理微信分享相关结果的activity，作为微信sdk的回调
 */
open class WeChatShareHandlerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatShare.wxApi.handleIntent(intent, object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq) {

            }

            override fun onResp(resp: BaseResp) {
                if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    handleResult(resp)
                }
                finish()
            }
        })
    }

    protected open fun onShareSuccess() {
    }

    protected open fun onShareFailure() {
    }

    private fun handleResult(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            onShareSuccess()
        } else {
            onShareFailure()
        }
    }
}
