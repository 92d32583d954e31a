/*
 * Holds one page of vehicle entry records; next_page_url stays null unless the parsed data
 * supplies a further page.
 */
package cc.alvador.chejinjia.vehicle.driver

import java.util.ArrayList

class VehicleEntryPage {
    var next_page_url: String? = null // 下一页数据地址

    var data = ArrayList<VehicleEntry>()


    //车辆入场
    class VehicleEntry {
        var enter_num = 0
        var id = 0
        var sf: String = ""
        var hphm: String = ""
        var list_content: String = ""
        var created_at: String = ""
    }
}
