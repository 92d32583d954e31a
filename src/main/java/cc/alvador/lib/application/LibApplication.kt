/*
 * Base Application that installs MultiDex once the base context is attached. In onCreate it does
 * further setup only when AppUtil.isAppRunning reports true: it stores itself and the debug flag
 * in AppUtil and initialises utilcode and Joda Time.
 */
package cc.alvador.lib.application

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import cc.alvador.lib.util.AppUtil
import com.blankj.utilcode.util.Utils
import net.danlew.android.joda.JodaTimeAndroid

abstract class LibApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        if (AppUtil.isAppRunning(this))
            initLibraries()
    }

    private fun initLibraries() {
        AppUtil.context = this
        AppUtil.debugMode = isDebugMode()
        // utilcode 初始化 application context
        Utils.init(this)
        JodaTimeAndroid.init(this) // Joda Time
    }

    /**
     * Subclasses override this to turn on AppUtil.debugMode, which is false by default.
     */
    protected open fun isDebugMode() = false
}
