/*
 * Base for request callbacks. Subclasses turn a Retrofit response into T with parseResponse, and
 * onSuccess receives that result and may throw JSONException. The error, progress and finish hooks
 * do nothing unless overridden.
 */
package cc.alvador.lib.net.retrofit.callback

import cc.alvador.lib.net.retrofit.request.BaseRequest
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.Response

abstract class ResultCallback<T> {
    abstract fun parseResponse(response: Response<ResponseBody>): T?
    @Throws(JSONException::class)
    abstract fun onSuccess(result: T?)
    open fun onError(code: Int, message: String) {}
    open fun onProgress(bytesWritten: Long, contentLength: Long, fraction: Float, bytesPerSecond: Long) {}
    open fun onProgressEnd(bytesWritten: Long, contentLength: Long, fraction: Float, bytesPerSecond: Long) {}
    open fun onFinish() {}

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var request: BaseRequest<*>
}
