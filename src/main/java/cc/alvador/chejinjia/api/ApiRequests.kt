/*
 * Groups request builders created through NetworkManager for the push-token and province-short
 * endpoints.
 */
package cc.alvador.chejinjia.api

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder

object ApiRequests {

    /**
     * Returns the POST builder with the token added under the parameter key push_token.
     */
    fun pushTokenRequest(pushToken: String): PostRequestBuilder {
        return NetworkManager.post("pushtoken")
                .addParam("push_token", pushToken)
    }

    fun provinceShortRequest(): GetRequestBuilder {
        return NetworkManager.get("shop/shortForProvince")
    }

}
