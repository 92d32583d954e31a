package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.MultipartRequest
import java.io.File

class PostRequestBuilder(request: MultipartRequest) : RequestBuilder<PostRequestBuilder>(request) {

    /**
     * This cast cannot fail: the constructor only takes a MultipartRequest.
     */
    fun addFile(key: String, value: File) = this.apply {
        (rawRequest as MultipartRequest).addFile(key, value)
    }
}
