/*
 * Builds requests for the driver endpoints under the vehicle path. Each function only adds its
 * parameters and returns the builder without sending anything. Callers can then add options and
 * execute it, as HomePushManager does with its own request. Driver detail and the driver list use
 * GET, while licence points use POST.
 */
package cc.alvador.chejinjia.product.vehicle

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder

object VehicleApi {

    /**
     * 驾驶员信息
     */
    fun getDriverDetail(
            driverId: String,
            sf: String,
            hphm: String
    ): GetRequestBuilder = NetworkManager.get("vehicle/driver")
            .addParam("driverId", driverId)
            .addParam("sf", sf)
            .addParam("hphm", hphm)

    /**
     * 该车辆下所有驾驶员的信息
     */
    fun getDriverList(
            sf: String,
            hphm: String
    ): GetRequestBuilder = NetworkManager.get("vehicle/drivers")
            .addParam("sf", sf)
            .addParam("hphm", hphm)

    /**
     * 驾照记分信息
     */
    fun getLicensePointInfo(
            sf: String,
            hphm: String,
            driverId: String
    ): PostRequestBuilder = NetworkManager.post("vehicle/licensePoint")
            .addParam("sf", sf)
            .addParam("hphm", hphm)
            .addParam("driverId", driverId)
}
