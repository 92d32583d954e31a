/*
 * Provides the search module through ISearchService, registered under the ARouter path
 * "/search/service" so other modules can look it up. Each method delegates and passes its
 * arguments through unchanged. The search view comes from navigating a route, the fetch request
 * comes from VehicleApi, and the two navigation targets come from SearchRoutes. init only calls
 * the interface's own init.
 */
package cc.alvador.chejinjia.search.provider

import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.search.api.VehicleApi
import cc.alvador.chejinjia.search.route.SearchRoutes
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseDialogFragment
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/search/service")
class SearchServiceImpl : ISearchService {

    override fun init(context: Context) {
        super.init(context)
    }

    override fun getSearchView(activity: Activity): BaseDialogFragment {
        // The route must resolve to a BaseDialogFragment. Any other result, or null, makes this cast
        // throw.
        return RouteBuilder("/search/searchVehicle").navigate(activity) as BaseDialogFragment
    }

    override fun getFetchVehicleRequest(sf: String, hphm: String): PostRequestBuilder {
        return VehicleApi.fetchVehicle(sf, hphm)
    }

    /**
     * This returns the route without navigating, unlike getSearchView. The caller decides when and
     * from where to navigate.
     */
    override fun toUploadVehicleLicense(
        sf: String,
        hphm: String,
        isAdd: Boolean,
        isBack: Boolean
    ): RouteBuilder {
        return SearchRoutes.uploadVehicleLicenseRoute(sf, hphm, isAdd, isBack)
    }

    override fun toImproveCustomerInfo(
        sf: String,
        hphm: String,
        brandImg: String,
        modelName: String,
        cameraRecordId: Int
    ): RouteBuilder {
        // cameraRecordId is passed through with brandImg and modelName, and nothing here checks or
        // changes them.
        return SearchRoutes.improveCustomerInfoRoute(sf, hphm, brandImg, modelName, cameraRecordId)
    }
}
