/*
 * Starts an Alipay payment with the order string from AlipayMessage and maps the result to
 * PayCallback. The blocking SDK call runs on a background thread, and the outcome is delivered on
 * the UI thread.
 */
package cc.alvador.lib.pay.alipay

import android.app.Activity
import android.text.TextUtils
import cc.alvador.lib.pay.PayCallback
import cc.alvador.lib.pay.Payer
import cc.alvador.lib.pay.alipay.model.AlipayMessage
import cc.alvador.lib.pay.alipay.model.AlipayResult
import cc.alvador.lib.util.LogUtils
import com.alipay.sdk.app.PayTask
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 支付宝支付
 */
class AlipayPayer : Payer<AlipayMessage> {

    override fun pay(entity: AlipayMessage, activity: Activity, callback: PayCallback) {
        doAsync {
            val result = PayTask(activity).payV2(entity.str, true)
            val alipayResult = AlipayResult(result)

            LogUtils.verbose("支付宝返回信息：${alipayResult.result}")
            // 判断resultStatus 为9000则代表支付成功
            uiThread {
                if (TextUtils.equals(alipayResult.resultStatus, "9000")) {
                    // 支付成功
                    LogUtils.debug("支付宝支付成功")
                    callback.onSuccess()
                } else {
                    // 支付失败
                    LogUtils.debug("支付宝支付失败")
                    // Any status other than 9000 counts as a failure. resultStatus must be numeric
                    // text, because toInt throws otherwise, and memo is passed on as the message.
                    callback.onFailure(alipayResult.resultStatus.toInt(), alipayResult.memo)
                }
            }
        }
    }
}
