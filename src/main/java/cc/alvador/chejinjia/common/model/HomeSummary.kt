/*
 * Holds summary totals, an update time and a list of messages; each message carries created_at as
 * a String, unlike the Long in HomeInfo.NoticeItem.
 */
package cc.alvador.chejinjia.common.model

class HomeSummary {
    var camera_count: Int = 0
    var business_opportunity_count: Int = 0
    var quote_count: Int = 0
    var finished_count: Int = 0
    var time: String = ""
    var messages: ArrayList<SummaryMessage> = ArrayList()

    class SummaryMessage {
        var id: Int = 0
        var arrival: Int = 0//是否到达
        var title: String = ""
        var content: String = ""
        var type: Int = 0
        var sf: String = ""
        var hphm: String = ""
        var created_at: String = ""
        var report_number: String = ""
        var brand_img: String = ""
        var seriesName: String = ""
    }
}
