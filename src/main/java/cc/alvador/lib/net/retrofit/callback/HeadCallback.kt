/*
 * Returns the response headers as the parsed result and ignores the body.
 */
package cc.alvador.lib.net.retrofit.callback

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 头文件请求的回调，结果为响应头
 */
abstract class HeadCallback : MapCallback() {
    override fun parseResponse(response: Response<ResponseBody>): Map<String, List<String>>? {
        // OkHttp's toMultimap lower-cases header names and keeps repeated headers as lists.
        return response.headers().toMultimap()
    }
}
