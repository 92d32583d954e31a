/*
 * Search-module contract. It provides a POST request builder for fetching a vehicle by sf and
 * hphm, routes to license upload and to customer-info pages, and a BaseDialogFragment built for an
 * Activity.
 */
package cc.alvador.chejinjia.common.provider

import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseDialogFragment

interface ISearchService : IServiceProvider {
    /**
     * The empty companion object lets extension functions be declared on ISearchService.Companion.
     */
    companion object {}

    override fun init(context: Context) {
        super.init(context)
    }

    fun getFetchVehicleRequest(sf: String, hphm: String): PostRequestBuilder

    /**
     * isAdd and isBack are passed as two separate flags, so every combination of the two is
     * accepted.
     */
    fun toUploadVehicleLicense(sf: String, hphm: String, isAdd: Boolean, isBack: Boolean): RouteBuilder

    fun getSearchView(activity: Activity): BaseDialogFragment

    /**
     * cameraRecordId is the only Int argument; the vehicle fields are Strings.
     */
    fun toImproveCustomerInfo(sf: String, hphm: String, brandImg: String, modelName: String, cameraRecordId: Int): RouteBuilder
}
