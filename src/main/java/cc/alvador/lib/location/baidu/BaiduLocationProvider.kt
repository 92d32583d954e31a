package cc.alvador.lib.location.baidu

import android.content.Context
import cc.alvador.lib.location.base.LocationCallback
import cc.alvador.lib.location.base.LocationProvider
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

class BaiduLocationProvider(private val context: Context) : LocationProvider {

    /**
     * Each request builds its own client and listener, so requests share no state; the listener
     * calls c() on its client after the first result.
     */
    override fun requestLocation(callback: LocationCallback) {
        val locationClient = LocationClient(context)
        this.configureClient(locationClient)
        // The listener keeps the client so it can call c() on it from its finally block.
        val locationListener = BaiduLocationListener(locationClient)
        locationListener.callback = callback
        locationClient.b(locationListener)
        locationClient.b()

        locationClient.d()
    }

    private fun configureClient(locationClient: LocationClient) {
        val option = LocationClientOption().apply {
            this.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            this.a("bd09ll")
            this.a(0)
            this.a(true)
            this.b(true)
            this.c(false)
            this.d(false)
            this.e(false)
            this.g(false)
            this.f(false)
            this.h(false)
        }

        locationClient.setLocOption(option)
    }

}
