/*
 * Holds one page of vehicle records with vehicle and reception totals.
 */
package cc.alvador.chejinjia.home.reception

class VehiclePage {
    /**
     * Typed as a read-only List, so callers replace the whole list rather than append to it.
     */
    var data: List<VehicleRecord> = ArrayList()
    var next_page_url: String? = null
    var vehiclesCount: Int = 0
    var vehiclesReception: Int = 0
    var vehiclesDistinctCount = 0

    class VehicleRecord {

        var id:  Int = 0
        var hphm: String = ""
        var sf: String = ""
        var enterNum: String = ""
        var createdAt: String = ""
        var receptionUserId: String = ""
        var receptionUser: String = ""
        var isReception: Int = 0  // 是否接待
        var type: Int = 0
        /**
         * The trailing semicolon is optional in Kotlin, and the type is inferred as Int.
         */
        var isAddVehicle = 0; //是否加塞
        var receptionTime: Long = 0
        var seriesName: String = ""
        var brandImg: String = ""
        var isUse: Int = 0// 是否可用
        var isUnfinishedOrder: Int = 0// 是否有未完成工单
    }

}
