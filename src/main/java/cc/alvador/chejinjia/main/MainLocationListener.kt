/*
 * A location callback that saves the located city to user preferences, or on failure stores a
 * fixed default city and logs the error message.
 */
package cc.alvador.chejinjia.main

import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.lib.location.entity.LocationEntity
import cc.alvador.lib.location.base.LocationCallback
import cc.alvador.lib.util.LogUtils

internal class MainLocationListener: LocationCallback {

  override fun onSuccess(locationEntity: LocationEntity) {
    UserPrefs.setCity(locationEntity.city)
    LogUtils.debug(locationEntity.toString())
  }

  override fun onError(errCode: Int, errMsg: String) {
    UserPrefs.setCity("成都市")
    LogUtils.error(errMsg)
  }
}
