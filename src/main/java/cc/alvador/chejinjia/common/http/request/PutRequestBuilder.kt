package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.GetRequest

/**
 * Fixes N so inherited setters return PutRequestBuilder.
 */
class PutRequestBuilder(request: GetRequest) : RequestBuilder<PutRequestBuilder>(request)
