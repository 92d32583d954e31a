/*
 * Sends a multipart form POST: plain params become text parts, and files added with addFile become
 * file parts whose content type comes from the file name. The built body is wrapped in
 * ProgressRequestBody together with the callback before it goes to httpMethod.post, which receives
 * only the headers and this body.
 */
package cc.alvador.lib.net.retrofit.request

import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.net.retrofit.model.ProgressRequestBody
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/**
 * 可携带文件的请求
 */
class MultipartRequest(url: String) : BaseRequest<MultipartRequest>(url) {

    private var parts = ArrayList<MultipartBody.Part>()

    /**
     * 添加文件
     */
    fun addFile(key: String, file: File): MultipartRequest {
        parts.add(MultipartBody.Part.createFormData(key, file.name, createFileBody(file)))
        return this
    }

    override fun createObservable(callback: ResultCallback<*>): Observable<Response<ResponseBody>> {
        val build = MultipartBody.Builder().apply {
            if (params.size + parts.size == 0) {
                // 此处添加一个空参数，防止调用接口时提示Multipart body must have al least on part
                addFormDataPart("", "")
            } else {
                // All text params are written before any file parts.
                params.forEach { addFormDataPart(it.key, it.value) }
                parts.forEach { addPart(it) }
            }
        }.setType(MultipartBody.FORM).build()
        return HttpManager.config.httpMethod.post(url, headers, ProgressRequestBody(build, callback))
    }
}
