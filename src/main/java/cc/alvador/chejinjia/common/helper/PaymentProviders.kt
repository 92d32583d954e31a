/*
 * Exposes WeChat and Alipay payers, each created lazily on first access and then reused.
 */
package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.pay.Payer
import cc.alvador.lib.pay.alipay.AlipayPayer
import cc.alvador.lib.pay.alipay.model.AlipayMessage
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.pay.wechat.model.WeChatPayOrder

object PaymentProviders {

    val weChatPay: Payer<WeChatPayOrder> by lazy { WeChatPay() }
    val alipayPay: Payer<AlipayMessage> by lazy { AlipayPayer() }

}
