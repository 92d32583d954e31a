/*
 * Builds unsent GET request builders for the vehicle record endpoints, each carrying the plate
 * split into sf and hphm plus a search condition. Callers can add more parameters before sending.
 */
package cc.alvador.chejinjia.record.api

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder

object RecordApi {
    /**
     * 查询
     */
    fun queryRecordRequest(sf: String, hphm: String, condition: String, queryType: String): GetRequestBuilder {
        return NetworkManager
                .get("vehicle/queryRecord")
                .addParam("condition", condition)
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("queryType", queryType)
    }

    /**
     * Takes the same inputs as queryRecordRequest except queryType, and targets vehicle/quoted
     * instead.
     */
    fun quotedRequest(sf: String, hphm: String, condition: String): GetRequestBuilder {
        return NetworkManager
                .get("vehicle/quoted")
                .addParam("condition", condition)
                .addParam("sf", sf)
                .addParam("hphm", hphm)
    }
}
