package cc.alvador.chejinjia.common.provider

import android.content.Context
import android.support.annotation.ColorInt
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder

/**
 * Route service for H5 pages, registered through the shared service-provider contract.
 */
interface IH5Service : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * Title defaults to empty and source to "default" when omitted.
     */
    fun toH5Activity(url: String, @ColorInt color: Int, title: String = "", source: String = "default"): RouteBuilder

    fun finishAllH5()
}
