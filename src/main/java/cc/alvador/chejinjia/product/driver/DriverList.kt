/*
 * Gson models for a vehicle's driver list and each driver's details. SerializedName maps short
 * JSON keys to readable property names. Every field has a default, so keys missing from the JSON
 * keep these values. Each DriverInfo also carries its own VersionedLiveData, so observers can
 * watch one driver's score state.
 */
package cc.alvador.chejinjia.product.driver

import cc.alvador.chejinjia.common.model.VehicleInfo
import cc.alvador.lib.lifecycle.livedata.VersionedLiveData
import com.google.gson.annotations.SerializedName

class DriverList {
    /**
     * Starts empty rather than null, so callers can iterate without a null check when the key is
     * absent.
     */
    var drivers: ArrayList<DriverInfo> = arrayListOf()
    var topVehicleInfo: VehicleInfo = VehicleInfo()

    class DriverInfo {

        var driverId: String = ""
        var certType: Int = 0
        var name: String = ""
        var nickName: String = ""

        @SerializedName("isSyr")
        var isOwner: Int = 0 //是否车主

        var phone: String = ""

        @SerializedName("mark")
        var remark: String = ""

        @SerializedName("idcert")
        var idCard: String = ""

        @SerializedName("dabh")
        var drivingLicenseNumber: String = ""
        var licenseExpirationDate: String = ""
        var scoreExpirationDate: String = ""
        var score: Int = 0
        var createdTime: Long = 0
        var userName: String = ""

        /**
         * 驾照过期天数
         */
        var driverLicenseExpirationDays = ""

        // A new instance per driver, created with the object rather than read from the JSON keys.
        val updateScore = VersionedLiveData<Boolean>()
    }
}
