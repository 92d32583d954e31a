/*
 * Reads app ids from app meta-data once each, on first access, and caches the part after the
 * colon.
 */
package cc.alvador.chejinjia.common.config

import cc.alvador.lib.util.AppUtil

/**
 * App 级常量统一管理单例
 */
object AppConfig {

    /**
     * 支付宝 AppId
     */
    val ALIPAY_APPID: String by lazy { extractValue("ALIPAY_APPID") }

    /**
     * 微信 AppId
     */
    val WECHAT_APPID: String by lazy { extractValue("WECHAT_APPID") }

    fun getAlipayAppId() = ALIPAY_APPID

    fun getWechatAppId() = WECHAT_APPID

    // 取值中 ":" 之后的部分
    private fun extractValue(key: String): String {
        val value = AppUtil.getMetaData(key)
        // The value must contain ":": both "x:abc" and "x:abc:d" give "abc", and a value with no
        // colon throws.
        return value.split(":")[1]
    }
}
