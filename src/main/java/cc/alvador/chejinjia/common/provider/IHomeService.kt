/*
 * Routing contract for the home module. It supplies a nullable route to business pages, a POST
 * request builder keyed by a camera record id, and a BaseFragment built for a given Activity.
 */
package cc.alvador.chejinjia.common.provider

import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseFragment

interface IHomeService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * The return type is nullable, so callers must check for null before navigating with it.
     */
    fun toBusinessPage(type: Int, sf: String, hphm: String, fromPage: String): RouteBuilder?

    fun getReceptionVehicleRequest(cameraRecordId: Int): PostRequestBuilder

    fun getHomeView(activity: Activity): BaseFragment
}
