/*
 * Maps integer codes to fixed display labels. Each function returns an empty string for codes it
 * does not list. The service short-name table covers fewer codes than the insurance-type table.
 */
package cc.alvador.chejinjia.common.labels

object StatusLabels {

    fun getOrderStatusText(orderStatus: Int): String {
        when (orderStatus) {
            10 -> return "已报价"
            20 -> return "待支付"
            // Codes 30 and 40 get the same label.
            30, 40 -> return "已支付"
            50 -> return "已成交"

        }

        // An unmatched code such as 60 falls through to here.
        return ""
    }

    fun getInsuranceTypeText(insuranceType: Int): String {
        var insuranceTypeName = ""

        when (insuranceType) {
            // Codes 310, 311 and 312 share one label, while 313 has its own.
            310, 311, 312 -> insuranceTypeName = "年检代办"
            313 -> insuranceTypeName = "预约自助年检"
            320 -> insuranceTypeName = "车险"
            610 -> insuranceTypeName = "违章查询"
            620 -> insuranceTypeName = "车辆估值"
            630 -> insuranceTypeName = "抵押状态"
            640 -> insuranceTypeName = "维保记录"
            660 -> insuranceTypeName = "延保"
            670 -> insuranceTypeName = "生日"
            680 -> insuranceTypeName = "驾照"
            690 -> insuranceTypeName = "车险保单查询"
        }

        return insuranceTypeName
    }

    /**
     * Only 310 is listed among 310 to 313, and 690 is absent. For example, 313 or 690 returns ""
     * here but has a label in getInsuranceTypeText.
     */
    fun getServiceShortName(serviceType: Int): String {
        var text = ""

        when (serviceType) {
            310 -> text = "年检"
            320 -> text = "车险"
            610 -> text = "违章"
            620 -> text = "估值"
            630 -> text = "抵押"
            640 -> text = "维保"
            660 -> text = "延保"
            670 -> text = "生日"
            680 -> text = "驾照"
        }

        return text
    }
}
