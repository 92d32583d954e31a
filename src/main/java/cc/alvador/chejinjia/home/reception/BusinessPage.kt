/*
 * Holds one page of business records with a count for each business category, and the nested
 * record type describes each entry in data.
 */
package cc.alvador.chejinjia.home.reception

class BusinessPage {
    /**
     * A mutable ArrayList that starts empty, so records can be appended in place.
     */
    var data = ArrayList<BusinessRecord>()
    /**
     * Nullable link to the following page, so callers must handle null.
     */
    var next_page_url: String? = null
    var carInsuranceCount: Int = 0    // 汽车保险数量
    var extendWarrantyCount: Int = 0  //延长质保数量
    var njCount: Int = 0 // 年检数量
    var licenseCount: Int = 0 // 换证数量
    var violationCount: Int = 0 // 违章数量
    var birthdayCount: Int = 0 // 生日关怀数量
    var arrivalCount: Int = 0 // 进厂业务数量

    class BusinessRecord {

        var businessDateCategary: String = "" //日期分类
        var arrival: Int = 0
        var isSign: Int = 0       //是否签到
        var sj_id: Int = 0
        var hphm: String = ""     //车牌号
        var sf: String = ""
        var report_number: String = ""
        var business_number: Int = 0
        var created_at: String = ""
        var time_int: Long = 0
        var content: String = ""
        var brand_img: String = ""
        var seriesName: String = ""
    }
}
