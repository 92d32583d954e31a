/*
 * Wraps a BaseRequest in a chainable builder. Each setter forwards its value to the wrapped
 * request and returns the builder typed as the concrete subclass N, so chains keep subclass
 * methods. execute passes a ResultCallback to the request and returns its Disposable.
 */
package cc.alvador.chejinjia.common.http.request

import android.arch.lifecycle.LifecycleOwner
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.net.retrofit.request.BaseRequest
import io.reactivex.disposables.Disposable

/**
 * The "as N" casts hold because each subclass shown here passes itself as N.
 */
@Suppress("UNCHECKED_CAST")
open class RequestBuilder<out N : RequestBuilder<N>>(protected val rawRequest: BaseRequest<*>) {

    // 1 by default, 2 after setCacheOnly, 3 after bindLifecycle
    private var mode = 1

    open fun addParam(key: String, value: String) = this.apply {
        rawRequest.addParam(key, value)
    } as N

    fun bindLifecycle(owner: LifecycleOwner) = this.apply {
        rawRequest.setLifecycleOwner(owner)
        mode = 3
    } as N

    fun setCacheOnly() = this.apply {
        mode = 2
    } as N

    fun connectTimeout(timeout: Long) = this.apply {
        rawRequest.setConnectTimeout(timeout)
    } as N

    fun readTimeout(timeout: Long) = this.apply {
        rawRequest.setReadTimeout(timeout)
    } as N

    fun writeTimeout(timeout: Long) = this.apply {
        rawRequest.setWriteTimeout(timeout)
    } as N

    /**
     * The returned Disposable is nullable, so callers must handle a missing handle.
     */
    open fun <T> execute(callback: ResultCallback<T>): Disposable? = rawRequest.execute(callback)

    companion object
}
