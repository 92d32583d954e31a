/*
 * Serializable vehicle record whose nested VehicleAge splits age into year and month, so a whole
 * instance can be serialized.
 */
package cc.alvador.chejinjia.common.model

import java.io.Serializable

class VehicleInfo : Serializable {
    var hdzk: Int = 0
    var sf: String = ""
    var hphm: String = ""
    var brandImg: String = ""
    var syxzName: String = ""
    var modelName: String = ""
    /**
     * Starts as a zero-valued VehicleAge rather than null.
     */
    var vehicleAge: VehicleAge = VehicleAge()
    var groupName: String = ""
    var vehicleOwnerName: String = ""
    var vehicleOwnerNickname: String = ""

    class VehicleAge : Serializable {
        var year: Int = 0
        var month: Int = 0
    }
}
