package cc.alvador.lib.net.retrofit

import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.net.retrofit.request.DeleteRequest
import cc.alvador.lib.net.retrofit.request.GetRequest
import cc.alvador.lib.net.retrofit.request.MultipartRequest
import cc.alvador.lib.net.retrofit.request.PutRequest
import io.reactivex.disposables.Disposable

object HttpManager {

    /**
     * lateinit: reading it before init throws UninitializedPropertyAccessException; a later
     * init replaces the config for subsequent reads.
     */
    lateinit var config: RetrofitConfig

    fun init(config: RetrofitConfig) {
        this.config = config
    }

    /**
     * get请求
     *
     * @param url 地址
     */
    fun createGetRequest(url: String): GetRequest {
        return GetRequest(url)
    }

    /**
     * post请求
     *
     * @param url 地址
     */
    fun createPostRequest(url: String): MultipartRequest {
        return MultipartRequest(url)
    }

    /**
     * put请求
     *
     * @param url 地址
     */
    fun createPutRequest(url: String): PutRequest {
        return PutRequest(url)
    }

    /**
     * delete请求
     *
     * @param url 地址
     */
    fun createDeleteRequest(url: String): DeleteRequest {
        return DeleteRequest(url)
    }

    /**
     * 执行请求
     *
     * @param baseCallback 请求回调
     * @param <T>          当前请求数据类型
     */
    fun <T> execute(baseCallback: ResultCallback<T>): Disposable? {
        // Runs the request stored in the callback; disposing the returned Disposable is how the
        // caller cancels it.
        return baseCallback.request.execute(baseCallback)
    }
}
