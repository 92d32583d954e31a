/*
 * Holds a vehicle lookup result: an integer haveVehicle flag and a nested VehicleInfo. Only
 * VehicleInfo is Serializable.
 */
package cc.alvador.chejinjia.search.model

import java.io.Serializable

class VehicleState{
    var haveVehicle=0
    var vehicle=VehicleInfo()


    class VehicleInfo:Serializable{
        var hdzk=0
        var timeInt:Long=0L
        var sf=""
        var hphm=""
        var brandImg=""
        var modelName=""
        var userNameOfAddVehicle=""
        var checkLookVehicleInfo=1
        var name = ""
        var nickName = ""
        var groupName=""
    }
}
