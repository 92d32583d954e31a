/*
 * Provides the vehicle module's IVehicleService implementation, registered with ARouter under
 * /vehicle/service. The navigation methods only build RouteBuilders, whose extras keys must match
 * what the target pages read, while the request methods hand back builders from VehicleApi.
 */
package cc.alvador.chejinjia.vehicle.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseFragment

@Route(path = "/vehicle/service")
class VehicleServiceImpl : IVehicleService {
    /**
     * 初始化
     */
    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * The route carries the time range and type as extras; nothing is navigated until the caller
     * uses the builder.
     */
    override fun toAddedVehicleList(startTime: Long, endTime: Long, type: String): RouteBuilder {
        return RouteBuilder("/vehicle/addedList")
            .withLong("startTime", startTime)
            .withLong("endTime", endTime)
            .withString("type", type)
    }

    override fun toVehicleQuery(sf: String, hphm: String, brandImg: String): RouteBuilder {
        return RouteBuilder("/vehicle/index")
            .withString("sf", sf)
            .withString("hphm", hphm)
            .withString("brandImg", brandImg)
    }

    override fun getVehicleView(activity: Activity): BaseFragment {
        // Navigates immediately and casts the result, so this throws if /vehicle/vehicle does not
        // resolve to a BaseFragment.
        return RouteBuilder("/vehicle/vehicle").navigate(activity) as BaseFragment
    }

    override fun getVehicleGroupsRequest(): GetRequestBuilder {
        return VehicleApi.getVehicleGroups()
    }

    override fun getForceVehicleRequest(sf: String, hphm: String): PutRequestBuilder {
        return VehicleApi.forceVehicle(sf, hphm)
    }
}
