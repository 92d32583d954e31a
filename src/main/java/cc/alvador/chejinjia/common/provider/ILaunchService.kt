/*
 * Routing contract for launch and login. Two methods return route builders for the pages, and two
 * return PUT request builders for authorize and logout.
 */
package cc.alvador.chejinjia.common.provider

import android.content.Context
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder

interface ILaunchService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * Launch and login pages are reached through the returned route builders.
     */
    fun toLaunchPage(): RouteBuilder

    fun toLoginPage(): RouteBuilder

    /**
     * This takes no arguments, so any request parameters must be set inside the implementation or
     * on the returned builder.
     */
    fun getAuthorizeRequest(): PutRequestBuilder

    fun getLogoutRequest(): PutRequestBuilder
}
