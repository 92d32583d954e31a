/*
 * Builds a PUT call through HttpManager's configured httpMethod, passing the URL with the headers
 * and params collected by BaseRequest.
 */
package cc.alvador.lib.net.retrofit.request

import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Put请求
 */
class PutRequest(url: String) : BaseRequest<PutRequest>(url) {

    override fun createObservable(callback: ResultCallback<*>): Observable<Response<ResponseBody>> {
        return HttpManager.config.httpMethod.put(url, headers, params)
    }
}
