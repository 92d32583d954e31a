/*
 * Fluent builder for HTTP requests: subclasses supply createObservable, and callers chain the
 * header, param and timeout setters, which return the subclass type N, and then call execute.
 * execute fills in the default User-Agent and the global common headers and params without
 * overwriting caller values. It then hands the request to the callback, turns the response into a
 * callback result on the schedulers from applySchedulers, and maps failures to negative error
 * codes. The headers and params maps are read by createObservable, so they must be filled before
 * execute. When a LifecycleOwner is set, execute does nothing once it is destroyed, and otherwise
 * passes the subscription to disposeWith.
 */
package cc.alvador.lib.net.retrofit.request

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.support.v4.util.ArrayMap
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.R
import cc.alvador.lib.net.retrofit.exception.ServerException
import cc.alvador.lib.net.retrofit.callback.HeadCallback
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.net.retrofit.model.UserAgent
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLConnection
import java.net.UnknownHostException

/**
 * 基础请求
 *
 * 每种请求实现createObservable
 * 通过execute开始请求
 */
abstract class BaseRequest<N : BaseRequest<N>>(protected val url: String) {

    companion object {
        /**
         * Computed once and shared by every request; applyCommonConfig uses it only when the
         * caller has not set User-Agent.
         */
        private val defaultUserAgent: String = UserAgent.getUserAgent()
        /**
         * Fallback type for guessMediaType; parse returns a nullable type, hence the !!.
         */
        private val mediaTypeStream: MediaType = MediaType.parse("application/octet-stream")!!
    }

    /**
     * 创建请求的Observable，由具体请求实现
     */
    abstract fun createObservable(callback: ResultCallback<*>): Observable<Response<ResponseBody>>

    /**
     * 请求头
     */
    protected val headers = ArrayMap<String, String>()
    /**
     * 请求参数
     */
    protected val params = ArrayMap<String, String>()
    /**
     * 控制disposable的生命周期
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * 是否是头文件请求
     */
    private var headRequest: Boolean = false
    /**
     * 添加头文件
     */
    fun addHeader(key: String, value: String): N {
        // The same key replaces the earlier value. The unchecked cast holds because each subclass
        // passes itself as N, as DeleteRequest does, so chained calls keep the subclass type.
        headers[key] = value
        return this as N
    }

    /**
     * 添加请求参数
     */
    open fun addParam(key: String, value: String): N {
        // Open, and applyCommonConfig also goes through addParam, so an override sees the common
        // params as well.
        params[key] = value
        return this as N
    }

    /**
     * 控制disposable的生命周期
     */
    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner): N {
        // Only stored here; execute reads it to skip destroyed owners and to bind the returned
        // Disposable.
        this.lifecycleOwner = lifecycleOwner
        return this as N
    }

    /**
     * 单独设置请求连接超时时间
     */
    fun setConnectTimeout(connectTimeout: Long): N {
        if (connectTimeout <= 0) {
            throw IllegalArgumentException("connect timeout must Greater than 0")
        }
        // Stored as an ordinary header, so 5000 is sent as "5000", a later call replaces it, and
        // common headers cannot overwrite it.
        addHeader("singleRequestConnectTimeOut", connectTimeout.toString())
        return this as N
    }

    /**
     * 单独设置请求读取超时时间
     */
    fun setReadTimeout(readTimeout: Long): N {
        if (readTimeout <= 0) {
            throw IllegalArgumentException("read timeout must Greater than 0")
        }
        addHeader("singleRequestReadTimeOut", readTimeout.toString())
        return this as N
    }

    /**
     * 单独设置请求写入超时时间
     */
    fun setWriteTimeout(writeTimeout: Long): N {
        if (writeTimeout <= 0) {
            throw IllegalArgumentException("write timeout must Greater than 0")
        }
        addHeader("singleRequestWriteTimeOut", writeTimeout.toString())
        return this as N
    }

    /**
     * 执行请求
     *
     * 生命周期已销毁时不执行，返回null
     */
    open fun <T> execute(callback: ResultCallback<T>): Disposable? {
        // With no owner the chain yields null, which is not DESTROYED, so the request runs.
        if (this.lifecycleOwner?.lifecycle?.currentState === Lifecycle.State.DESTROYED) {
            //life has destroied
            return null
        }
        if (headRequest && callback !is HeadCallback) {
            throw IllegalArgumentException("Head Request should only use HeadRequestCallback")
        }
        // Runs just before createObservable reads the maps, so anything the caller added earlier
        // takes priority over the defaults.
        applyCommonConfig()
        // The callback gets its back-reference before any of its methods run.
        callback.request = this

        val disposable = createObservable(callback)
                .map {
                    // A non-2xx status becomes a ServerException carrying the HTTP message, which
                    // handleError reports as -4.
                    if (!it.isSuccessful) {
                        throw ServerException(it.message())
                    }
                    // An exception thrown while parsing goes to the error branch below instead of
                    // onSuccess.
                    callback.parseResponse(it)
                }
                .applySchedulers()
                .subscribe({
                    try {
                        // An exception from onSuccess itself is reported as -6 rather than
                        // reaching the error branch.
                        callback.onSuccess(it!!)
                    } catch (e: Exception) {
                        // ClassCastException
                        LogUtils.printThrowable(e)
                        callback.onError(-6, ResourceUtils.getString(R.string.net_retrofit_error_handle))
                    } finally {
                        // onFinish runs after every outcome, even when onSuccess throws.
                        callback.onFinish()
                    }
                }, {
                    try {
                        LogUtils.printThrowable(it)
                        // A Throwable that is not an Exception fails this cast and ends in the
                        // catch below as -6.
                        handleError(callback, (it as Exception))
                    } catch (e: Exception) {
                        LogUtils.printThrowable(e)
                        // Failures inside handleError or onError also end as -6.
                        callback.onError(-6, ResourceUtils.getString(R.string.net_retrofit_error_handle))
                    } finally {
                        callback.onFinish()
                    }
                })
        // The same Disposable is returned whether or not an owner was set.
        lifecycleOwner?.also { disposable.disposeWith(it) }
        return disposable
    }

    /**
     * 通过文件创建请求参数体
     */
    protected fun createFileBody(file: File): RequestBody {
        // The content type comes from the file name; names the platform table does not know use
        // application/octet-stream.
        return RequestBody.create(guessMediaType(file.name), file)
    }

    /**
     * 全局配置的header / params
     * 优先级较低，后续配置将覆盖已有配置
     */
    protected open fun applyCommonConfig() {
        if (!headers.containsKey("User-Agent")) {
            // This is written straight into the map, so it is also exempt from any addHeader
            // override.
            headers["User-Agent"] = defaultUserAgent
        }
        // Common entries fill only the keys the caller has not set, so the caller's values win.
        HttpManager.config.commonHeaders.forEach { if (!headers.containsKey(it.key)) addHeader(it.key, it.value) }
        HttpManager.config.commonParams.forEach { if (!params.containsKey(it.key)) addParam(it.key, it.value) }
    }

    /**
     * error调用
     *
     * 错误状态码
     * -1 网络异常
     * -2 连接服务器失败
     * -3 连接超时
     * -4 服务器异常
     * -5 数据异常（空指针）
     * -6 数据转换异常（ClassCastException）
     * -7 未知错误
     */
    private fun handleError(callback: ResultCallback<*>, e: Exception) {

        // Codes follow the table above, except -6, which only the catch blocks in execute produce;
        // the first matching type wins.
        when (e) {
            is UnknownHostException -> callback.onError(-1, ResourceUtils.getString(R.string.net_retrofit_error_net))
            is ConnectException -> callback.onError(-2, ResourceUtils.getString(R.string.net_retrofit_error_connect))
            is SocketTimeoutException -> callback.onError(-3, ResourceUtils.getString(R.string.net_retrofit_error_timeout))
            is ServerException -> callback.onError(-4, e.message ?: ResourceUtils.getString(R.string.net_retrofit_error_server))
            is NullPointerException -> callback.onError(-5, ResourceUtils.getString(R.string.net_retrofit_error_data))
            else -> callback.onError(-7, ResourceUtils.getString(R.string.net_retrofit_error_unknown))
        }
    }

    /**
     * 根据文件名的后缀名确定请求参数类型
     * 无法获取到类型时，使用默认参数
     */
    private fun guessMediaType(url: String): MediaType {
        // A '#' is removed before the lookup, and a type string that MediaType.parse rejects also
        // falls back to octet-stream.
        val contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(url.replace("#", ""))
        if (contentTypeFor != null) {
            return MediaType.parse(contentTypeFor) ?: mediaTypeStream
        }
        return mediaTypeStream
    }
}
