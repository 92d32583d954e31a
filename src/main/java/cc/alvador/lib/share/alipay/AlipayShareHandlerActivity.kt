/*
 * Receives Alipay's share callback. onCreate builds an API with AlipayShare.appId and lets it
 * dispatch the launching intent. In onResp, error code 0 calls onShareSuccess and any other code
 * calls onShareFailure, and then the activity finishes. Subclasses override the two empty hooks to
 * react.
 */
package cc.alvador.lib.share.alipay

import android.app.Activity
import android.os.Bundle
import com.alipay.share.sdk.openapi.APAPIFactory
import com.alipay.share.sdk.openapi.BaseReq
import com.alipay.share.sdk.openapi.BaseResp
import com.alipay.share.sdk.openapi.IAPAPIEventHandler

/**
 * Receives the Alipay share result from the launching intent and finishes itself.
 */
open class AlipayShareHandlerActivity : Activity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        APAPIFactory.createZFBApi(applicationContext, AlipayShare.appId, true).run {
            handleIntent(intent, object : IAPAPIEventHandler {
                override fun onReq(req: BaseReq) {}

                override fun onResp(resp: BaseResp) {
                    if (resp.errCode == 0) {
                        onShareSuccess()
                    }else {
                        onShareFailure()
                    }

                    // The activity finishes only from onResp; onReq does nothing and leaves it
                    // open.
                    finish()
                }
            })
        }
    }

    protected open fun onShareSuccess() {

    }

    protected open fun onShareFailure() {

    }
}
