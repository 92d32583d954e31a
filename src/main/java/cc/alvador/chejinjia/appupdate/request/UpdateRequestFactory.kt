/*
 * Builds, but does not send, a POST to the version URL that carries the current version name and a
 * fixed product value.
 */
package cc.alvador.chejinjia.appupdate.request

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.lib.util.AppUtil

object UpdateRequestFactory {

    fun createRequest(): PostRequestBuilder {
        return NetworkManager.post(UrlConfig.getVersionUrl())
            .addParam("version", AppUtil.getVersionName())
            .addParam("product", "xiaomaebao")
    }
}
