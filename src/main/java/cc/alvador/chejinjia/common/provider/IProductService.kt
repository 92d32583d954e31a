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
     * The route comes through callback rather than as a return value, so callers must act inside
     * it.
     */
    fun toProductPage(manager: FragmentManager, id: Int, item: VehicleListItem, title: String, url: String, source: String = "default", callback: (route: RouteBuilder) -> Unit)

    fun toProductDetailPage(manager: FragmentManager, id: Int, title: String, url: String, source: String, callback: (route: RouteBuilder) -> Unit)

    /**
     * Source defaults to empty here, while toProductPage defaults it to "default".
     */
    fun toDrivingLicenseQuery(name: String, idCard: String, phone: String, isAgent: Boolean, source: String = ""): RouteBuilder

}
