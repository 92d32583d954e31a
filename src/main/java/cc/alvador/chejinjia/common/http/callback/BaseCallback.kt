/*
 * Base class for the JSON response callbacks. onSuccess hands the raw body to the subclass's
 * parseData, and transport errors from onError are forwarded to onError2, the same hook that
 * ResponseErrorHandler and the subclasses call.
 */
package cc.alvador.chejinjia.common.http.callback

import cc.alvador.lib.net.retrofit.R
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils

/**
 * 接口回调的基类，统一处理请求错误
 */
abstract class BaseCallback @JvmOverloads constructor(isShowError: Boolean = false) : StringCallback() {

    companion object {
        /**
         * This is looked up once when the companion loads, and is the message paired with code -5
         * in the model and list callbacks.
         */
        val NET_DATA_ERROR: String = ResourceUtils.getString(R.string.net_retrofit_error_data)
    }

    private val isShowError: Boolean = isShowError

    /**
     * 请求成功后把返回的数据交给parseData解析
     */
    override fun onSuccess(result: String?) {
        // A null body throws NullPointerException here rather than reaching parseData.
        parseData(result!!)
    }

    /**
     * 解析接口返回的数据
     */
    abstract fun parseData(data: String)

    /**
     * 请求错误后回调的方法
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        onError2(code, msg)
    }

    /**
     * 需要子类实现时可以重写此方法
     */
    open fun onError2(code: Int, msg: String) {
        LogUtils.error("code: $code, message: $msg")
    }

    /**
     * 返回true，表示在访问出现错误是调用到onError2方法
     */
    fun isShowError(): Boolean {
        // When true, ResponseErrorHandler passes every non-1000 code to onError2 and skips logout
        // and token refresh.
        return isShowError
    }
}
