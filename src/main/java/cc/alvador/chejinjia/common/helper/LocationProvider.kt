/*
 * Holds a location provider, built lazily with the application context on first access.
 */
package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.location.baidu.BaiduLocationProvider
import cc.alvador.lib.util.AppUtil

object LocationProvider {

    val baiduLocation: cc.alvador.lib.location.base.LocationProvider by lazy { BaiduLocationProvider(AppUtil.context) }

}
