/*
 * Receives either a location or an error code and message from one request.
 */
package cc.alvador.lib.location.base

import cc.alvador.lib.location.entity.LocationEntity

/**
 * 定位结果回调，在主线程调用
 */
interface LocationCallback {
    fun onSuccess(location: LocationEntity)

    fun onError(code: Int, message: String)
}
