/*
 * Registers a service at "/h5/service". finishAllH5 only initialises the X5 web environment
 * through QbSdk, with the application context and no callback. toH5Activity returns the route
 * builder from H5Routes, leaving navigation to the caller.
 */
package cc.alvador.chejinjia.h5.provider

import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.h5.route.H5Routes
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.util.AppUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.smtt.sdk.QbSdk

@Route(path = "/h5/service")
class H5ServiceImpl : IH5Service{

    override fun finishAllH5() {
        QbSdk.initX5Environment(AppUtil.context, null)
    }

    override fun toH5Activity(indexUrl: String, titleBgColor: Int, h5Data: String, fromPage: String): RouteBuilder {
        return H5Routes.h5Route(indexUrl,titleBgColor,h5Data,fromPage)
    }
}
