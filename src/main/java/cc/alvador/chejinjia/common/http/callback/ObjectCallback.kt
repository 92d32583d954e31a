/*
 * Returns resp as a JSON string together with the code and message, both for code 1000 and for
 * every code of 1400 or more. Other codes go to ResponseErrorHandler. showError defaults to true
 * here, so by default those codes reach onError2 without a logout or token refresh.
 */
package cc.alvador.chejinjia.common.http.callback

import cc.alvador.chejinjia.common.http.ResponseErrorHandler
import org.json.JSONObject

/**
 * 将接口返回的resp数据以字符串形式回调
 */
abstract class ObjectCallback @JvmOverloads constructor(showError: Boolean = true)
    : BaseCallback(showError) {

    override fun parseData(data: String) {
        val jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")
        // 1400及以上的错误码也交给子类处理
        if (code == 1000 || code >= 1400) {
            // getJSONObject throws when resp is an array, and the catch retries it as an array. If
            // resp is neither, the second call's exception propagates out of parseData.
            try {
                val result = jsonObject.getJSONObject("resp").toString()
                onResult(code, message, result)
            } catch (e: Exception) {
                val result = jsonObject.getJSONArray("resp").toString()
                onResult(code, message, result)
            }
        } else {
            ResponseErrorHandler.handleError(code, message, this)
        }
    }

    abstract fun onResult(code: Int, message: String, data: String)
}
