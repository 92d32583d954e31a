/*
 * Builds a RouteBuilder for the /product/drivingLicenseQuery path, carrying the plate, brand icon
 * and single-driver extras.
 */
package cc.alvador.chejinjia.product.route

import cc.alvador.lib.route.RouteBuilder

/**
 * 查询时需要获取驾驶证要传递的参数
 */
object DrivingLicenseRoute {
    /**
     * Keys must equal those DrivingLicenseQueryActivity reads in initState.
     */
    fun buildQueryRoute(sf: String, hphm: String, brandImg: String, isSingle: Boolean, driverId: String) =
            RouteBuilder("/product/drivingLicenseQuery")
                    .withString("sf", sf)
                    .withString("hphm", hphm)

                    // 车辆品牌图标
                    .withString("brandImg", brandImg)
                    // 当前车辆是否绑定的单驾驶人
                    .withBoolean("isSingle", isSingle)
                    // 单驾驶人id
                    .withString("driverId", driverId)
}
