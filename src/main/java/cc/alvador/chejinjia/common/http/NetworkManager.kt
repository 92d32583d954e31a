/*
 * Sets up the shared HTTP client and hands out request builders for GET, POST, PUT and DELETE.
 * init or initWithoutStetho builds a RetrofitConfig from the UrlConfig base address, the timeouts
 * and SSL parameters made from a bundled certificate, then passes it to HttpManager.init. Each
 * verb method wraps an HttpManager request in a typed builder and, unless addCommon is false, adds
 * the UUID and token values read at that moment. execute forwards a ResultCallback to
 * HttpManager.execute and returns its Disposable, which may be null.
 */
package cc.alvador.chejinjia.common.http

import android.app.Application
import android.content.Context
import cc.alvador.chejinjia.common.http.request.DeleteRequestBuilder
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.NetDefaults
import cc.alvador.lib.net.retrofit.RetrofitConfig
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import com.facebook.stetho.Stetho
import com.facebook.stetho.okhttp3.StethoInterceptor

/**
 * 网络访问入口SDK类
 */
object NetworkManager {
    /**
     * 初始化方法
     */
    fun init(app: Application) {
        // Stetho is added as a network interceptor and Chuck as an application interceptor. The
        // timeout values work out to 5000 for connect and 30000 for read and write. Opening the
        // certificate asset throws IOException if appservice.cer is absent.
        val context: Context = app

        // 初始化Stetho
        Stetho.initializeWithDefaults(context)

        // 初始化配置
        val config = RetrofitConfig.Builder()
                .setUrl(UrlConfig.getApiBaseUrl())
                .addNetworkInterceptor(StethoInterceptor())
                .addInterceptor(com.readystatesoftware.chuck.ChuckInterceptor(context))
                .setConnectTimeout(5 * 1000L)
                .setReadTimeout(30 * 1000L)
                .setWriteTimeout(30 * 1000L)
                .setSslParam(NetDefaults.sslParams(app.assets.open("appservice.cer")))
                .build()
        HttpManager.init(config)
    }

    /**
     * 初始化方法
     */
    fun initWithoutStetho(app: Application) {

        // 初始化配置
        val config = RetrofitConfig.Builder()
                .setUrl(UrlConfig.getApiBaseUrl())
                .setConnectTimeout(5 * 1000L)
                .setReadTimeout(30 * 1000L)
                .setWriteTimeout(30 * 1000L)
                .setSslParam(NetDefaults.sslParams(app.assets.open("appservice.cer")))
                .build()
        // Uses the same address, timeouts and certificate as init, but adds neither the Stetho nor
        // the Chuck interceptor.
        HttpManager.init(config)
    }

    /**
     * 发起一个get请求，用来接受数据
     */
    fun get(url: String, addCommon: Boolean = true): GetRequestBuilder {
        val request = GetRequestBuilder(HttpManager.createGetRequest(url))
        // With addCommon false the builder is returned without the UUID and token parameters;
        // post, put and delete follow the same pattern.
        if (addCommon) {
            addCommonParams(request)
        }
        return request
    }

    /**
     * 发起一个post请求，用来提交数据
     */
    fun post(url: String, addCommon: Boolean = true): PostRequestBuilder {
        val request = PostRequestBuilder(HttpManager.createPostRequest(url))
        if (addCommon) {
            addCommonParams(request)
        }
        return request
    }

    /**
     * 发起一个put请求，用来提交数据
     */
    fun put(url: String, addCommon: Boolean = true): PutRequestBuilder {
        val request = PutRequestBuilder(HttpManager.createPutRequest(url))
        if (addCommon) {
            addCommonParams(request)
        }
        return request
    }

    /**
     * 发起一个delete请求，用来删除数据
     */
    fun delete(url: String, addCommon: Boolean = true): DeleteRequestBuilder {
        val request = DeleteRequestBuilder(HttpManager.createDeleteRequest(url))
        if (addCommon) {
            addCommonParams(request)
        }
        return request
    }

    /**
     * 发起执行网络请求
     */
    fun execute(callback: ResultCallback<*>): io.reactivex.disposables.Disposable? {
        // ResponseErrorHandler also calls this to resend a request once a new token has been
        // obtained.
        return HttpManager.execute(callback)
    }

    /**
     * 为请求添加通用的参数，在每个请求的建造方法创建时调用
     */
    private fun addCommonParams(request: RequestBuilder<*>) {
        // 添加每次请求都需要提交的公共参数
        request.addParam("UUID", UuidHolder.getInstance().getUuid())
        // The token is read when the builder is created, so a builder made before a refresh
        // carries the earlier value; ResponseErrorHandler.attachToken adds the new token before
        // resending.
        request.addParam("token", TokenHolder.getInstance().getToken())
    }
}
