/*
 * Holds a single mutable text value, which defaults to an empty string.
 */
package cc.alvador.lib.pay.alipay.model

/**
 * 支付宝消息实体
 *
 */
class AlipayMessage {
    var str: String = ""
}
