/*
 * Binds each report item into a list row, with the row's title and icon both chosen from the
 * item's type code. The content text is shown as is, and a red dot appears unless isRead is 1. The
 * row's top margin is set from the item's marginTop, converted from dp to pixels. Type -1 gets its
 * own fixed title and icon, and any unknown code gets a default icon.
 */
package cc.alvador.chejinjia.vehicle.index

import android.support.constraint.ConstraintLayout
import android.widget.FrameLayout
import android.widget.ImageView
import cc.alvador.chejinjia.common.labels.StatusLabels
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.ReportItem
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleIndexAdapter : MyBaseAdapter<ReportItem>(R.layout.item_vehicle_index) {

    override fun convert(helper: BaseViewHolder, item: ReportItem) {
        with(helper) {
            setText(R.id.tvTitle, typeName(item.type))
                .setText(R.id.tvContent, item.content)
                .setVisible(R.id.ivRedCircle, item.isRead != 1)
            // The cast requires the row root to sit in a FrameLayout. The margin is set on every
            // bind, so a recycled row takes the current item's spacing.
            val margin = helper.getView<ConstraintLayout>(R.id.clParent)
                .layoutParams as FrameLayout.LayoutParams
            margin.setMargins(0, DimenUtils.dpToPx(item.marginTop), 0, 0)

            helper.getView<ImageView>(R.id.ivIcon).loadImage(iconForType(item.type))
        }
    }

    private fun typeName(type: Int) =
        when (type) {
            -1 -> "请完善车主信息"
            else -> StatusLabels.getServiceShortName(type)
        }

    /**
     * Codes not listed here, such as 311 or 630, fall through to the default brand icon.
     */
    private fun iconForType(type: Int) =
        when (type) {
            610 -> R.drawable.ic_common_record_violation_query
            310 -> R.drawable.ic_common_record_annual_inspection
            320 -> R.drawable.ic_common_record_vehicle_insurance
            680 -> R.drawable.ic_common_record_driving_license
            620 -> R.drawable.ic_common_record_vehicle_valuation
            670 -> R.drawable.ic_common_record_birthday
            660 -> R.drawable.ic_common_record_extended_warranty
            640 -> R.drawable.ic_common_record_maintenance_record
            -1 -> R.drawable.ic_common_secretary
            else -> R.drawable.ic_common_vehicle_brand_default
        }
}
