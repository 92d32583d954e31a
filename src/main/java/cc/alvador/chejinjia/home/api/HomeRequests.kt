/*
 * Builds the home screen's network requests. Each function takes NetworkManager's builder for one
 * path and HTTP method, adds any parameters, and returns it without running it. No state is shared
 * between the functions, so they can be called in any order.
 */
package cc.alvador.chejinjia.home.api

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.request.DeleteRequestBuilder
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder

//首页的请求事件
internal object HomeRequests {
    /**
     * 上稽
     */
    fun shangjiRequest(businessNumber: String): GetRequestBuilder {
        return NetworkManager
                .get("shangji")
                .addParam("businessNumber", businessNumber)
    }

    /**
     * 上稽-> 签字
     */
    fun signRequest(id: Int): PostRequestBuilder {
        // The Int id is added as its decimal string, so 42 is sent as "42", because every
        // parameter here is added as a String.
        return NetworkManager
                .post("shangji/sign")
                .addParam("id", id.toString())
    }

    /**
     * This uses the same "shangji/sign" path as signRequest but with DELETE, so only the HTTP
     * method tells cancelling apart from signing.
     */
    fun cancelSignRequest(id: Int): DeleteRequestBuilder {
        return NetworkManager
                .delete("shangji/sign")
                .addParam("id", id.toString())
    }

    /**
     * 接车
     */
    fun receptionVehicleRequest(id: Int): PostRequestBuilder {
        return NetworkManager
                .post("receptionVehicle")
                .addParam("id", id.toString())
    }

    /**
     * sf and hphm are passed through unchanged, and the id is sent as its decimal string.
     */
    fun receptionUserRequest(sf: String, hphm: String, id: Int): GetRequestBuilder {
        return NetworkManager
                .get("getReceptionUser")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("id", id.toString())
    }


    /**
     * No parameters are added; the builder carries only the path.
     */
    fun allotCameraVehicleRequest(): GetRequestBuilder {
        return NetworkManager
                .get("allotCameraVehicleNew")
    }

    fun noticeRequest(): GetRequestBuilder {

        return NetworkManager
                .get("notice")
    }

    //  阅读通知
    fun noticeReadRequest(id: Int): PostRequestBuilder {
        // The id is converted to a string the same way as in signRequest.
        return NetworkManager
                .post("noticeRead")
                .addParam("id", id.toString())
    }
}
