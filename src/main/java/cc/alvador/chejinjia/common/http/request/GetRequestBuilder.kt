/*
 * Ties the chainable RequestBuilder setters to a GetRequest, adding no members of its own.
 */
package cc.alvador.chejinjia.common.http.request

import cc.alvador.lib.net.retrofit.request.GetRequest

class GetRequestBuilder(request: GetRequest) : RequestBuilder<GetRequestBuilder>(request)
