/*
 * Builds a GET call through HttpManager's configured httpMethod, passing the URL with the headers
 * and params collected by BaseRequest.
 */
package cc.alvador.lib.net.retrofit.request

import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Get请求
 */
class GetRequest(url: String) : BaseRequest<GetRequest>(url) {

    override fun createObservable(callback: ResultCallback<*>): Observable<Response<ResponseBody>> {
        return HttpManager.config.httpMethod.get(url, headers, params)
    }
}
