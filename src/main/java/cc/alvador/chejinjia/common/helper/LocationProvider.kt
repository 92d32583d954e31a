package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.location.baidu.BaiduLocationProvider
import cc.alvador.lib.location.interfaces.ILocation
import cc.alvador.lib.util.AppUtil

object LocationProvider {

    val baiduLocation: ILocation by lazy { BaiduLocationProvider(AppUtil.context) }

}
