/*
 * Product navigation contract. The two page methods take a FragmentManager and deliver their route
 * through a callback instead of returning it. The driving-license query returns its RouteBuilder
 * directly.
 */
package cc.alvador.chejinjia.common.provider

import android.content.Context
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder

interface IProductService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * Nothing is returned, so callers must navigate inside the callback once the implementation
     * invokes it.
     */
    fun toProductPage(manager: FragmentManager, id: Int, item: VehicleListItem, mortgageStatusPrice: String, maintenanceRecordPrice: String, fromPage: String = "default", callback: (route: RouteBuilder) -> Unit)

    /**
     * Unlike toProductPage, fromPage has no default here, and the vehicle is given by sf and hphm
     * instead of a VehicleListItem.
     */
    fun toProductDetailPage(manager: FragmentManager, id: Int, sf: String, hphm: String, fromPage: String, callback: (route: RouteBuilder) -> Unit)

    /**
     * driverId defaults to empty here, while toProductPage defaults fromPage to "default".
     */
    fun toDrivingLicenseQuery(sf: String, hphm: String, brandImg: String, hasDriverId: Boolean, driverId: String = ""): RouteBuilder

}
