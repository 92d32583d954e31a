/*
 * Holds a list of drivers plus a top VehicleInfo; several Driver fields use Gson key names that
 * differ from their Kotlin property names.
 */
package cc.alvador.chejinjia.vehicle.driver

import cc.alvador.chejinjia.common.model.VehicleInfo
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class DriverPage {
    var drivers = ArrayList<Driver>()
    var topVehicleInfo : VehicleInfo = VehicleInfo()

    class Driver {
        var driverId : String = ""  // api for driver id
        var certType : Int = 0
        // Gson fills isOwner from the JSON key isSyr, and it stays an Int, not a Boolean.
        @SerializedName("isSyr")
        var isOwner = 0
        var sex = 0
        var nickName = ""
        var phone = ""
        @SerializedName("mark")
        var remark = ""
        var name = ""
        @SerializedName("idcert")
        var idCard = ""
        var driverBirthday : String = ""
        @SerializedName("dabh")
        var drivingLicenseNumber : String = ""
    }
}
