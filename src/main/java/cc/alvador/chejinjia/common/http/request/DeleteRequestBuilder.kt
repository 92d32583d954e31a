package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.PutRequest

/**
 * Fixes N so inherited setters return DeleteRequestBuilder.
 */
class DeleteRequestBuilder(request: PutRequest) : RequestBuilder<DeleteRequestBuilder>(request)
