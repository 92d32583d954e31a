package cc.alvador.lib.pay

/**
 * 支付结果回调
 */
interface PayCallback {

    /**
     * 支付成功回调
     */
    fun onSuccess()

    /**
     * 支付失败回调
     * @param code Int
     * @param message String
     */
    fun onFailure(code: Int, message: String)

}
