/*
 * Ties the chainable RequestBuilder setters to a PutRequest, adding no members of its own.
 */
package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.PutRequest

class PutRequestBuilder(request: PutRequest) : RequestBuilder<PutRequestBuilder>(request)
