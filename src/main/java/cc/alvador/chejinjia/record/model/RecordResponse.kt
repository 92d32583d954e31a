/*
 * Gson model of a record list response: a body with the page items, the next page URL and user
 * settings. Every field has a default value, so keys missing from the JSON keep these values.
 */
package cc.alvador.chejinjia.record.model

import com.google.gson.annotations.SerializedName

class RecordResponse {
    var current_time: Long = 0
    var body: Body = Body()

    class Body {

        // Null marks the last page; BaseRecordFragment then stops requesting more.
        var next_page_url: String? = null
        var data: MutableList<RecordItem> = mutableListOf()
        var user: UserInfo = UserInfo()
    }

    class UserInfo {
        /**
         * The JSON key "flow" fills vehicleInsuranceFlow.
         */
        @SerializedName("flow")
        var vehicleInsuranceFlow = 0
        /**
         * Stays 2 when the response omits readMode.
         */
        var readMode = 2

    }

    /**
     * One order record; the adapter also maps business_number codes 640, 660 and 680, beyond those
     * listed below.
     */
    class RecordItem {
        // sf + hphm 组成车牌号
        var sf = ""
        var hphm = ""
        var brand_img = ""
        var order_sn = ""
        var order_money = ""
        var report_number = ""
        var created_at = ""
        /***
         * 311 年检上线
         * 312 年检免上线
         * 313 年检预约
         * 321 车险
         * 610 违章查询
         * 620 评估查询
         * 630 抵押查询
         */
        var business_number: Int = 0
        var insurance_company = ""

        var life_time: Long = 0
        var status = 0
        var source = 0

        var business_status = 0
        var third_success = 0
        /**
         * 用户昵称
         */
        var userName = ""
        /**
         * 佣金
         */
        var commission = 0f
    }
}
