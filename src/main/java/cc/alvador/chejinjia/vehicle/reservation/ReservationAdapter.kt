/*
 * Binds one appointment per row. An is_overtime value of 1 switches the row to gray, overdue
 * styling, and any other value gives green, current styling. The type name and note are shown as
 * given. appointment_time is parsed twice, once into a dotted date and once into a weekday name,
 * and as_id together with the overdue flag chooses the status icon.
 */
package cc.alvador.chejinjia.vehicle.reservation

import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.AppointmentPage
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.DateUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder
import org.joda.time.DateTime

class ReservationAdapter : MyBaseAdapter<AppointmentPage.Appointment>(R.layout.item_reservation) {

    override fun convert(helper: BaseViewHolder, item: AppointmentPage.Appointment) {
        // Both branches set the same views, because recycled holders keep whatever the previous
        // item left on them.
        if (item.is_overtime == 1) {//已逾期
            helper.setBackgroundRes(R.id.viewTitle, R.drawable.bg_vehicle_reservation_rect_gray)
                    .setGone(R.id.ivOverdue, true)
                    .setTextColor(R.id.tvType, ResourceUtils.getColor(R.color.gray9D))
                    .setTextColor(R.id.tvTime, ResourceUtils.getColor(R.color.gray9D))
                    .setTextColor(R.id.tvWeek, ResourceUtils.getColor(R.color.gray9D))
        } else {//未逾期
            helper.setBackgroundRes(R.id.viewTitle, R.drawable.bg_vehicle_reservation_rect_green)
                    .setGone(R.id.ivOverdue, false)
                    .setTextColor(R.id.tvType, ResourceUtils.getColor(R.color.green07))
                    .setTextColor(R.id.tvTime, ResourceUtils.getColor(R.color.black44))
                    .setTextColor(R.id.tvWeek, ResourceUtils.getColor(R.color.black44))
        }

        helper.setText(R.id.tvType, item.as_name)
                .setText(R.id.tvTime, formatDate(item.appointment_time))
                .setText(R.id.tvWeek, formatWeekday(item.appointment_time))
                .setText(R.id.tvMark, item.mark)

        val ivIcon = helper.getView<ImageView>(R.id.ivIcon)
        ivIcon.loadImage(getStatusIcon(item.is_overtime, item.as_id))
    }

    private fun formatDate(dateString: String): String? {
        // The yyyy.MM.dd pattern gives a four-digit year followed by a two-digit month and day,
        // separated by dots.
        val timestamp = DateFormatter.parseDate(dateString)
        return DateUtils.formatTimestamp(timestamp, "yyyy.MM.dd")
    }

    private fun formatWeekday(dateString: String): String {
        val millis = DateFormatter.parseDate(dateString)
        // Joda-Time's asText gives the weekday name in the default locale, so the label's language
        // follows the device.
        return DateTime(millis).dayOfWeek().asText
    }

    /**
     * Type 1 maps to insurance icons, 2 to annual-inspection icons and any other value to the
     * generic icon. For example, isOverdue 1 with type 2 gives
     * ic_vehicle_annual_inspection_overdue, and isOverdue 0 with type 5 gives
     * ic_vehice_reservation_other.
     */
    private fun getStatusIcon(isOverdue: Int, type: Int): Int {
        if (isOverdue == 1) {//已逾期
            return when (type) {
                1 -> R.drawable.ic_vehicle_insurance_overdue
                2 -> R.drawable.ic_vehicle_annual_inspection_overdue
                else -> R.drawable.ic_vehicle_reservation_other_overdue
            }
        } else {//未逾期
            return when (type) {
                1 -> R.drawable.ic_common_record_vehicle_insurance
                2 -> R.drawable.ic_common_record_annual_inspection
                else -> R.drawable.ic_vehice_reservation_other
            }
        }
    }
}
