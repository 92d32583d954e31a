/*
 * Bottom dialog for paying a recharge amount with Alipay or WeChat. The caller opens it through
 * show(fragmentManager, money, rechargeId, payCallback). Tapping an icon changes payType, and the
 * pay row sends the matching type code with rechargeId to AccountApi.buildAccountPay. The returned
 * order goes to the matching PaymentProviders entry along with the caller's payCallback. A loading
 * indicator covers each request, and request errors are shown as a toast.
 */
package cc.alvador.chejinjia.user.recharge

import android.os.Bundle
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.common.helper.PaymentProviders
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.pay.PayCallback
import cc.alvador.lib.pay.alipay.model.AlipayMessage
import cc.alvador.lib.pay.wechat.model.WeChatPayOrder
import kotlinx.android.synthetic.main.dialog_recharge_way.*

class RechargeDialog : BottomDialogBase() {
    private var money = ""// 充值金额
    private var rechargeId = -1//充值ID
    // Holds 3 for Alipay and 1 for WeChat, the same codes sent as strings to buildAccountPay; the
    // default 0 is replaced in initData.
    private var payType: Int = 0//充值方式
    // Assigned only in show. If the dialog is shown any other way, this is never set and the pay
    // calls throw.
    private lateinit var payCallback: PayCallback

    override fun getLayoutID(): Int = R.layout.dialog_recharge_way

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // Alipay is preselected each time initData runs, and its icon is set to match.
        payType = 3
        ivAlipay.setImageResource(R.drawable.ic_user_pay_alipay_select)

        // money is shown exactly as passed, e.g. "50" gives "支付50元". If show was skipped, it
        // reads "支付元".
        tvMoney.text = "支付${money}元"
    }

    override fun initListener() {
        super.initListener()

        ivAlipay.onThrottledClick { updatePayTypeView(3) }
        ivWechat.onThrottledClick { updatePayTypeView(1) }
        rlPay.onThrottledClick {
            // Only 3 goes to Alipay; 1, or any other value, goes to WeChat.
            if (payType == 3) requestAlipayPay() else requestWechatPay()
        }
    }

    private fun updatePayTypeView(type: Int) {
        // Tapping the option that is already selected returns here, so the icons are only swapped
        // on a real change.
        if (payType == type) return
        payType = type
        if (payType == 3) {
            ivAlipay.setImageResource(R.drawable.ic_user_pay_alipay_select)
            ivWechat.setImageResource(R.drawable.ic_user_pay_wechat_normal)
        } else {
            ivAlipay.setImageResource(R.drawable.ic_user_pay_alipay_normal)
            ivWechat.setImageResource(R.drawable.ic_user_pay_wechat_select)
        }
    }


    /**
     * 请求支付宝充值
     */
    private fun requestAlipayPay() {
        showLoading("充值中...")
        // "3" is the Alipay code; the request is bound to this dialog's lifecycle.
        AccountApi.buildAccountPay("3", rechargeId.toString()).bindLifecycle(this)
                .execute(object : ModelCallback<AlipayMessage>(AlipayMessage::class.java) {
                    override fun onSuccess2(data: AlipayMessage) {
                        // payCallback reports the outcome of the provider's payment, not of this
                        // server request.
                        PaymentProviders.alipayPay.pay(data, activity!!, payCallback)
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        showToast(message)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Closes the loader opened by showLoading at the start of this request.
                        hideLoading()
                    }
                })
    }

    /**
     * 请求微信充值
     */
    private fun requestWechatPay() {
        showLoading("充值中...")
        // "1" is the WeChat code; otherwise this follows the same flow as requestAlipayPay.
        AccountApi.buildAccountPay("1", rechargeId.toString()).bindLifecycle(this).execute(object : ModelCallback<WeChatPayOrder>(WeChatPayOrder::class.java) {
            override fun onSuccess2(data: WeChatPayOrder) {
                PaymentProviders.weChatPay.pay(data, activity!!, payCallback)
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                showToast(message)
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }

    // The fields are assigned before show, so initData and the later pay callbacks read these
    // values.
    fun show(fragmentManager: FragmentManager, money: String, rechargeId: Int, payCallback: PayCallback) {
        this.rechargeId = rechargeId
        this.money = money
        this.payCallback = payCallback
        show(fragmentManager)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
