/*
 * Turns one Baidu location result into a LocationEntity or an error, hands it to an optional
 * LocationCallback through AppUtil.runOnUiThread, and then stops the client it was built with.
 * Only GPS, network and offline fix types count as success. Any other type, or an exception while
 * copying fields, ends in onError with code -1 and the location_fail string. The callback is read
 * when the posted block runs, so clearing it before then drops the result.
 */
package cc.alvador.lib.location.baidu

import cc.alvador.lib.location.base.LocationCallback
import cc.alvador.lib.location.entity.LocationEntity
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient

class BaiduLocationListener(private val locationClient: LocationClient) : BDLocationListener {

  var callback: LocationCallback? = null

  override fun onReceiveLocation(location: BDLocation) {
    val locType = location.getLocType()//获取类型类型
    try {
      // Location types accepted as a successful fix
      if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
          || locType == BDLocation.TypeOffLineLocation) {

        val loc = LocationEntity()
        loc.latitude = location.getLatitude()
        loc.longitude = location.getLongitude()
        loc.country = location.getCountry()
        loc.countryCode = location.getCountryCode()
        loc.province = location.getProvince()
        loc.city = location.getCity()
        loc.cityCode = location.getCityCode()
        loc.district = location.getDistrict()
        loc.street = location.getStreet()
        loc.streetNumber = location.getStreetNumber()
        loc.address = location.getAddrStr()
        // The fields are filled in on the listener's thread, and only the callback call is handed
        // to AppUtil.runOnUiThread.
        AppUtil.runOnUiThread {
          callback?.onSuccess(loc)
        }
      } else {
        AppUtil.runOnUiThread {
          callback?.let {
            it.onError(-1, ResourceUtils.getString(R.string.location_fail))
          }
        }
      }
    } catch (e: Exception) {
      LogUtils.printThrowable(e)
      AppUtil.runOnUiThread {
        callback?.let {
          it.onError(-1, ResourceUtils.getString(R.string.location_fail))
        }
      }
    } finally {
      // Runs on success, rejection and exception alike, so stop() follows every delivered result.
      locationClient.stop()
    }

  }

  /**
   * Hotspot messages are ignored.
   */
  override fun onConnectHotSpotMessage(connectWifiMac: String, hotSpotState: Int) {

  }
}
