package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.pay.IPay
import cc.alvador.lib.pay.alipay.AlipayPayer
import cc.alvador.lib.pay.alipay.model.AlipayMessage
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.pay.wechat.model.WeChatPayOrder

object PaymentProviders {

    /**
     * Each payer is created on first access and then reused.
     */
    val weChatPay: IPay<WeChatPayOrder> by lazy { WeChatPay() }
    val alipayPay: IPay<AlipayMessage> by lazy { AlipayPayer() }

}
