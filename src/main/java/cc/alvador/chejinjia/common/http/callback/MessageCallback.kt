/*
 * Reads only code and message from the envelope. Code 1000 passes the message to onMessage and
 * ignores any resp, and other codes go to ResponseErrorHandler.
 */
package cc.alvador.chejinjia.common.http.callback

import cc.alvador.chejinjia.common.http.ResponseErrorHandler
import org.json.JSONObject

/**
 * 只回调接口返回的message
 */
abstract class MessageCallback @JvmOverloads constructor(showError: Boolean = false) : BaseCallback(showError) {

    override fun parseData(data: String) {
        val jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")
        if (code == 1000) {
            onMessage(message)
        } else {
            ResponseErrorHandler.handleError(code, message, this)
        }
    }

    abstract fun onMessage(message: String)
}
