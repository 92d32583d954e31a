/*
 * Parses a response envelope whose resp is a JSON object into one instance of dataClass.
 * ModelExtractor and Gson run on the io scheduler and onSuccess2 is called on the main thread; a
 * failure there gives onError2 with -5 and NET_DATA_ERROR.
 */
package cc.alvador.chejinjia.common.http.callback

import cc.alvador.chejinjia.common.http.ResponseErrorHandler
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.LogUtils
import io.reactivex.functions.Function
import org.json.JSONObject

/**
 * 提供一个通用回调接口，用来将访问接口返回的结果实例化成需要的类型
 */
abstract class ModelCallback<T>(private val dataClass: Class<T>, showError: Boolean = false)
    : BaseCallback(showError) {

    /**
     * 解析接口返回的数据，成功时将resp转换为对象
     */
    override fun parseData(data: String) {
        val jsonObject = JSONObject(data)
        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")
        // TokenRefreshCallback depends on this path. Non-1000 codes go through handleError.
        if (code == 1000) {
            // For example, code 1000 with resp as an object yields onSuccess2 with the parsed
            // model. If resp is an array or null, getJSONObject throws and the call ends in the -5
            // error without passing through handleError.
            io.reactivex.Observable.just(jsonObject)
                    .map(ModelExtractor)
                    .map({ jsonString -> GsonUtils.fromJson(jsonString, dataClass)!! })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ onSuccess2(it) }, {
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
    abstract fun onSuccess2(data: T)

    object ModelExtractor : Function<JSONObject, String> {
        override fun apply(jsonObject: JSONObject): String {
            return jsonObject.getJSONObject("resp").toString()
        }
    }
}
