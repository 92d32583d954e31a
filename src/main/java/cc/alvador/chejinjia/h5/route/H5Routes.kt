/*
 * Builds the "/h5/activity" route with four extras, under the same keys that CommonH5Activity and
 * H5Fragment read in initState.
 */
package cc.alvador.chejinjia.h5.route

import cc.alvador.lib.route.RouteBuilder

internal object H5Routes {

    fun h5Route(indexUrl:String,titleBgColor:Int,h5Data:String,fromPage:String): RouteBuilder {
        return RouteBuilder("/h5/activity")
                .withString("indexUrl",indexUrl)
                .withInt("titleBgColor",titleBgColor)
                .withString("h5Data",h5Data)
                .withString("fromPage",fromPage)
    }
}
