/*
 * Holds the current reception state: the top vehicle, the current receiver, add-vehicle details
 * and unfinished-order flags.
 */
package cc.alvador.chejinjia.home.reception

import cc.alvador.chejinjia.common.model.VehicleInfo
import com.google.gson.annotations.SerializedName

class ReceptionStatus {

    var unfinishedOrderUserName: String = ""
    var topVehicleInfo: VehicleInfo = VehicleInfo()
    /**
     * Gson reads and writes this property under the key curUser.
     */
    @SerializedName("curUser")
    var curReceptionUser: String = ""
    /**
     * Gson uses the key curTime for this property.
     */
    @SerializedName("curTime")
    var curReceptionTime: Long = 0

    var userNameOfAddVehicle: String = ""
    var timeOfAddVehicle: Long = 0
    var isAddVehicle: Int = 0
    var isUnfinishedOrder: Int = 0//  是否有未完成工单
}
