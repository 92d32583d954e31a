package cc.alvador.chejinjia.common.provider

import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseFragment

interface IVehicleService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * All three arguments are required; brandImg has no default here.
     */
    fun toVehicleQuery(sf: String, hphm: String, brandImg: String): RouteBuilder

    /**
     * Takes two separate Long times, startTime and endTime, both required.
     */
    fun toAddedVehicleList(startTime: Long, endTime: Long, type: String): RouteBuilder

    fun getVehicleGroupsRequest(): GetRequestBuilder

    fun getForceVehicleRequest(sf: String, hphm: String): PutRequestBuilder

    /**
     * Returns a fragment for embedding in the caller's activity, not a route.
     */
    fun getVehicleView(activity: Activity): BaseFragment
}
