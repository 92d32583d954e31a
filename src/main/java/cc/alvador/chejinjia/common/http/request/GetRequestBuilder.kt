package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.DeleteRequest

/**
 * Fixes N so inherited setters return GetRequestBuilder.
 */
class GetRequestBuilder(request: DeleteRequest) : RequestBuilder<GetRequestBuilder>(request)
