/*
 * Starts one location request and reports the result through the given callback.
 */
package cc.alvador.lib.location.base

/**
 * 定位服务：一次定位，结果交给回调
 */
interface LocationProvider {
    fun requestLocation(callback: LocationCallback)
}
