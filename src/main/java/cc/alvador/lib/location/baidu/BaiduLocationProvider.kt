package cc.alvador.lib.location.baidu

import android.content.Context
import cc.alvador.lib.location.base.LocationCallback
import cc.alvador.lib.location.base.LocationProvider
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

class BaiduLocationProvider(private val context: Context) : LocationProvider {

    /**
     * Each request builds its own client and listener, so requests share no state; the listener
     * calls stop() on its client after the first result.
     */
    override fun requestLocation(callback: LocationCallback) {
        val locationClient = LocationClient(context)
        this.configureClient(locationClient)
        // The listener keeps the client so it can call stop() on it from its finally block.
        val locationListener = BaiduLocationListener(locationClient)
        locationListener.callback = callback
        locationClient.registerLocationListener(locationListener)
        locationClient.start()

        locationClient.requestLocation()
    }

    private fun configureClient(locationClient: LocationClient) {
        val option = LocationClientOption().apply {
            this.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            this.setCoorType("bd09ll")
            this.setScanSpan(0)
            this.setIsNeedAddress(true)
            this.setOpenGps(true)
            this.setLocationNotify(false)
            this.setIsNeedLocationDescribe(false)
            this.setIsNeedLocationPoiList(false)
            this.SetIgnoreCacheException(false)
            this.setIgnoreKillProcess(false)
            this.setEnableSimulateGps(false)
        }

        locationClient.setLocOption(option)
    }

}
