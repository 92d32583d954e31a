/*
 * Parses the response body as one String, or returns null when Retrofit gives no body.
 */
package cc.alvador.lib.net.retrofit.callback

import okhttp3.ResponseBody
import retrofit2.Response

abstract class StringCallback : ResultCallback<String>() {
    override fun parseResponse(response: Response<ResponseBody>): String? {
        return readBody(response)
    }

    fun readBody(response: Response<ResponseBody>): String? {
        // string() reads the whole body into memory and closes it.
        return response.body()?.string()
    }
}
