/*
 * Ties the chainable RequestBuilder setters to a DeleteRequest, adding no members of its own.
 */
package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.DeleteRequest

class DeleteRequestBuilder(request: DeleteRequest) : RequestBuilder<DeleteRequestBuilder>(request)
