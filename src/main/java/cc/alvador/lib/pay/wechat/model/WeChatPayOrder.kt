/*
 * Payment order fields that are copied into `PayReq`. The Gson annotation maps the JSON key
 * "package" onto `packageValue`.
 */
package cc.alvador.lib.pay.wechat.model

import com.google.gson.annotations.SerializedName

/**
 * 微信支付订单模型
 *
 */
class WeChatPayOrder {
    var appid: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    @SerializedName("package")
    var packageValue: String = ""
    var sign: String = ""
}
