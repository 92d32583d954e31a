/*
 * Builds a route for each of three search screens, putting every argument under a fixed string
 * key. The screen that receives the route must read the same keys with the same types.
 */
package cc.alvador.chejinjia.search.route

import cc.alvador.chejinjia.search.model.VehicleLicense
import cc.alvador.lib.route.RouteBuilder

object SearchRoutes {

    /**
     * isAdd and isBack use the same keys as in vehicleLicenseInfoRoute, so these flags can be
     * handed on from screen to screen unchanged.
     */
    fun uploadVehicleLicenseRoute(
            sf: String, hphm: String, isAdd: Boolean, isBack: Boolean
    ): RouteBuilder {
        return RouteBuilder("/search/uploadVehicleLicense")
                .withString("sf", sf)
                .withString("hphm", hphm)
                .withBoolean("isAdd", isAdd)
                .withBoolean("isBack", isBack)
    }

    fun vehicleLicenseInfoRoute(
            data: VehicleLicense,
            isAdd: Boolean,
            isBack: Boolean
    ): RouteBuilder {
        // The whole VehicleLicense goes under the key "VehicleLicenseInfo", which works because
        // the class is Serializable. The receiver must read it back as Serializable.
        return RouteBuilder("/search/vehicleLicenseInfo")
                .withSerializable("VehicleLicenseInfo", data)
                .withBoolean("isAdd", isAdd)
                .withBoolean("isBack", isBack)
    }

    fun improveCustomerInfoRoute(
            sf: String,
            hphm: String,
            brandImg: String,
            modelName: String,
            cameraRecordId: Int
    ): RouteBuilder {
        // cameraRecordId is the only integer argument, so the receiver must read it as an Int.
        return RouteBuilder("/search/improveCustomerInfo")
                .withString("sf", sf)
                .withString("hphm", hphm)
                .withString("brandImg", brandImg)
                .withString("modelName", modelName)
                .withInt("cameraRecordId", cameraRecordId)
    }
}
