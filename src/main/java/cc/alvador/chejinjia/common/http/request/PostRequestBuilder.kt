package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.PostRequest
import java.io.File

class PostRequestBuilder(request: PostRequest) : RequestBuilder<PostRequestBuilder>(request) {

    /**
     * This cast cannot fail: the constructor only takes a PostRequest.
     */
    fun addFile(key: String, value: File) = this.apply {
        (rawRequest as PostRequest).addFile(key, value)
    }
}
