/*
 * Builds a payment result from a string map by copying the values of three recognised keys into
 * read-only properties.
 */
package cc.alvador.lib.pay.alipay.model

/**
 * 支付宝支付结果实体
 *
 */
class AlipayResult(map: Map<String, String>?) {
    var resultStatus: String = ""   // 状态码
        private set

    var result: String = ""
        private set

    var memo: String = ""
        private set

    init {
        // If the map is null, every field stays empty, and keys other than the three listed are
        // ignored.
        if (null != map)
            for ((key, value) in map) {
                when (key) {
                    "resultStatus" -> resultStatus = value
                    "result" -> result = value
                    "memo" -> memo = value
                }
            }
    }
}
