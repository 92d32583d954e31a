/*
 * Parses a response envelope of code, message and a resp array into a list of dataClass items.
 * Code 1000 sends the object through ArrayExtractor and Gson on the io scheduler and delivers the
 * list on the main thread. Any other code goes to ResponseErrorHandler.
 */
package cc.alvador.chejinjia.common.http.callback

import cc.alvador.chejinjia.common.http.ResponseErrorHandler
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.LogUtils
import io.reactivex.functions.Function
import org.json.JSONObject

/**
 * 提供一个通用回调接口，用来将访问接口返回的结果实例化成需要的类型列表
 */
abstract class ListCallback<T>(private val dataClass: Class<T>, showError: Boolean = false)
    : BaseCallback(showError) {

    /**
     * 解析接口返回的数据，成功时将resp转换为列表
     */
    override fun parseData(data: String) {
        val jsonObject = JSONObject(data)
        // getInt and getString run on the calling thread and throw JSONException out of parseData
        // if code or message is missing.
        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")
        if (code == 1000) {
            // A failure anywhere in the chain, such as resp missing or not an array, or Gson
            // returning null, ends in onError2 with -5 and bypasses handleError. The success
            // lambda calls the List overload of onSuccess, not the String one from BaseCallback.
            io.reactivex.Observable.just(jsonObject)
                    .map(ArrayExtractor)
                    .map({ jsonString -> GsonUtils.fromJsonList(jsonString, dataClass)!! })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ onSuccess(it) }, {
                        LogUtils.error("parse json data fail")
                        onError2(-5, NET_DATA_ERROR)
                    })
        } else {
            ResponseErrorHandler.handleError(code, message, this)
        }
    }

    /**
     * 数据解析成功后回调
     */
    abstract fun onSuccess(data: List<T>)

    object ArrayExtractor : Function<JSONObject, String> {
        override fun apply(jsonObject: JSONObject): String {
            val array = jsonObject.getJSONArray("resp")
            return array.toString()
        }
    }
}
