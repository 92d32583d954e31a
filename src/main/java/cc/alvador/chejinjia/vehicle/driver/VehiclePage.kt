/*
 * One page of vehicle list items, with a total count and an optional next-page link.
 */
package cc.alvador.chejinjia.vehicle.driver

import cc.alvador.chejinjia.common.model.VehicleListItem
import java.util.ArrayList

class VehiclePage {
    var next_page_url: String? = null // 下一页数据地址
    var total : Int = 0         //车辆总数量
    var data: ArrayList<VehicleListItem> = ArrayList()

}
