/*
 * Builds a DELETE call through the httpMethod service from HttpManager's config, passing the URL
 * together with the headers and params collected by BaseRequest.
 */
package cc.alvador.lib.net.retrofit.request

import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Delete请求
 */
class DeleteRequest(url: String) : BaseRequest<DeleteRequest>(url) {

    override fun createObservable(callback: ResultCallback<*>): Observable<Response<ResponseBody>> {
        return HttpManager.config.httpMethod.delete(url, headers, params)
    }
}
