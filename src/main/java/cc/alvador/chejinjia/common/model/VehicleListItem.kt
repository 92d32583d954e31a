/*
 * List-row model for a recycler adapter where each instance is either a time header or a vehicle
 * entry, picked by whether timeLabel is set; the class is open, and it and Driver are
 * Serializable.
 */
package cc.alvador.chejinjia.common.model

import cc.alvador.lib.widget.recyclerview.entity.ItemEntity
import java.io.Serializable

open class VehicleListItem : ItemEntity, Serializable {

    companion object {
        const val ITEM_TYPE_TIME = 1
        const val ITEM_TYPE_VEHICLE = 2
    }

    var id = 0
    var sf: String = ""
    var hphm: String = ""
    var brandImg: String = ""
    var brandName: String = ""
    var modelId: String = ""
    var modelName: String = ""
    var favoriteTime: String = ""
    var groupName: String = ""
    var isAddVehicle: Int = 0
    var timeInt: Long = 0
    var userNameOfAddVehicle: String = ""
    /**
     * Starts as an empty list, so callers can iterate without null checks.
     */
    var drivers: ArrayList<Driver> = arrayListOf()
    var timeLabel: String = ""

    /**
     * Any non-empty timeLabel makes a header row; with timeLabel "" this returns ITEM_TYPE_VEHICLE
     * (2).
     */
    override fun getItemType(): Int {
        return if (timeLabel.isNotEmpty()) ITEM_TYPE_TIME else ITEM_TYPE_VEHICLE
    }

    class Driver : java.io.Serializable {
        var certType: Int = 0
        var isSyr: Int = 0
        var name: String = ""
        var nickName: String = ""
        var phone: String = ""
    }
}
