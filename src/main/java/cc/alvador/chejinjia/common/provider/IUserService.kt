package cc.alvador.chejinjia.common.provider

import android.app.Activity
import android.content.Context
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseFragment

/**
 * User-module contract. toRechargePage returns a route tagged by the caller, and getUserView
 * returns a BaseFragment built for an Activity.
 */
interface IUserService : IServiceProvider {
    /**
     * The empty companion object gives extension functions a place to attach as ISearchService
     * does.
     */
    companion object {}

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * The tag is passed on to the opened page.
     */
    fun toRechargePage(tag: String): RouteBuilder

    fun getUserView(activity: Activity): BaseFragment
}
