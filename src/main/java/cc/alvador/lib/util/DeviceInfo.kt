/*
 * Returns the device manufacturer and model strings by delegating to the utility library's
 * DeviceUtils.
 */
package cc.alvador.lib.util

import com.blankj.utilcode.util.DeviceUtils

object DeviceInfo {

    fun getManufacturer(): String {
        return DeviceUtils.getManufacturer()
    }

    fun getModel(): String {
        return DeviceUtils.getModel()
    }
}
