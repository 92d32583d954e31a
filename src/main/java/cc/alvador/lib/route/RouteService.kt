/*
 * Starts ARouter for the app and looks up registered service providers by class; init must run
 * before any lookup or navigation.
 */
package cc.alvador.lib.route

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

object RouteService {
    fun init(application: Application, debug: Boolean) {
        if(debug) {
            ARouter.openDebug()
            ARouter.openLog()
        }

        ARouter.init(application)
    }

    fun <T: Any> getService(service: Class<out T?>): T? = ARouter.getInstance().navigation(service)
}
