/*
 * Gson model for one driver's licence score data, with the "dabh" key mapped to
 * drivingLicenseNumber.
 */
package cc.alvador.chejinjia.product.driver

import com.google.gson.annotations.SerializedName

class DriverScoreInfo {
    var userName: String = ""

    @SerializedName("dabh")
    var drivingLicenseNumber: String = ""
    var licenseExpirationDate: String = ""
    var scoreExpirationDate: String = ""
    var score: Int = 0
    var createdTime = 0L
}
