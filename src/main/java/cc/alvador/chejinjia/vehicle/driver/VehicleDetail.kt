/*
 * Bundles the data for one vehicle: flags, the vehicle item, counts, report lines, prices, shop
 * services and a top VehicleInfo. The nested classes and ReportItem all implement Serializable, so
 * the object graph can be serialized together as long as VehicleListItem and VehicleInfo can be
 * too.
 */
package cc.alvador.chejinjia.vehicle.driver

import cc.alvador.chejinjia.common.model.VehicleInfo
import cc.alvador.chejinjia.common.model.VehicleListItem
import java.io.Serializable
import java.util.ArrayList

class VehicleDetail : Serializable {

    /**
     * These three flags are Int values that default to 0, not Booleans.
     */
    var editVehicleInfo : Int = 0                      //是否能编辑车辆信息
    var isCompleteInfo : Int = 0                      //是否完善车辆信息
    var showGroupButton : Int = 0                      //是否显示群按钮
    var vehicle : VehicleListItem = VehicleListItem()
    var count: VehicleCounts=VehicleCounts()
    var data : ArrayList<ReportItem> = ArrayList()
    var time : String = ""
    var queryPrice : QueryPrice = QueryPrice()
    var topVehicleInfo : VehicleInfo = VehicleInfo()
    var serviceOfShop : ArrayList<Int> = ArrayList()

    class QueryPrice : Serializable {

        var weibao: String = ""
        var diya: String = ""

    }

    class VehicleCounts :Serializable {

        var appointment: Int = 0              // 车辆预约
        var queryRecord: Int = 0              // 查询记录
        var bid : Int = 0                     //是否有竞价
        var finished : Int = 0                //是否有已完工信息
    }
}
