/*
 * Routing contract for H5 pages. toH5Activity returns a RouteBuilder built from the index URL, a
 * color-int title background, optional data and a source page; finishAllH5 takes no arguments and
 * returns nothing.
 */
package cc.alvador.chejinjia.common.provider

import android.content.Context
import android.support.annotation.ColorInt
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder

interface IH5Service : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * h5Data defaults to empty and fromPage to "default" when omitted.
     */
    fun toH5Activity(indexUrl: String, @ColorInt titleBgColor: Int, h5Data: String = "", fromPage: String = "default"): RouteBuilder

    fun finishAllH5()
}
