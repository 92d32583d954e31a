/*
 * Binds each RecordItem to the item_record layout: the plate as sf followed by hphm, the formatted
 * creation time, a business title, the price, the brand image and a business icon. The
 * business_number code picks both the icon and the title through two parallel when tables. Codes
 * in neither table get the default brand icon and an empty title. Subclasses may change only the
 * price text.
 */
package cc.alvador.chejinjia.record.base

import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.model.RecordResponse
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

open class BaseRecordAdapter : MyBaseAdapter<RecordResponse.RecordItem>(R.layout.item_record) {

    var itemType: Int = 0

    override fun convert(helper: BaseViewHolder, item: RecordResponse.RecordItem) {
        helper.setText(R.id.tvPlateNum, "${item.sf}${item.hphm}")
                .setText(R.id.tvTime, DateFormatter.formatDate(item.created_at))
                .setText(R.id.tvName, getBusinessTitle(item.business_number))
                .setText(R.id.tvPrice, formatPrice(item))
        helper.getView<ImageView>(R.id.ivBrandIcon).loadImage(item.brand_img)
        helper.getView<ImageView>(R.id.ivIcon).loadImage(getIconRes(item.business_number))
    }

    /**
     * Default price text appends the yuan unit to the raw string, e.g. "99.00" becomes "99.00 元";
     * no numeric formatting is applied.
     */
    protected open fun formatPrice(item: RecordResponse.RecordItem): String {
        return "${item.order_money} 元"
    }

    /**
     * Codes 311, 312 and 313 share the annual inspection icon, while getBusinessTitle gives each
     * its own title.
     */
    private fun getIconRes(businessNumber: Int): Int {
        return when (businessNumber) {
            311, 312, 313 -> R.drawable.ic_common_record_annual_inspection
            321 -> R.drawable.ic_common_record_vehicle_insurance
            610 -> R.drawable.ic_common_record_violation_query
            620 -> R.drawable.ic_common_record_vehicle_valuation
            630 -> R.drawable.ic_common_record_mortgage_status
            640 -> R.drawable.ic_common_record_maintenance_record
            660 -> R.drawable.ic_common_record_extended_warranty
            680 -> R.drawable.ic_common_record_driving_license

            else -> R.drawable.ic_common_vehicle_brand_default
        }
    }

    /**
     * Any new code must be added here and in getIconRes to get both a title and an icon; e.g. 650
     * yields "".
     */
    private fun getBusinessTitle(businessNumber: Int): String {
        return when (businessNumber) {
            311 -> "代办上线年检"
            312 -> "代办免上线年检"
            313 -> "年检预约"
            321 -> "车险"
            610 -> "违章查询"
            620 -> "估值查询"
            630 -> "抵押查询"
            640 -> "维保查询"
            660 -> "延保查询"
            680 -> "驾照查询"

            else -> ""
        }
    }
}
