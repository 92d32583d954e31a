/*
 * Binds each vehicle record into an item_camera row. Plate, series and time are always set. Then
 * isUse 0 selects a fixed incomplete-info layout, and any other value selects a full layout where
 * the reception badge, a partly red description and the new-customer badge each follow their own
 * flag. Each branch rewrites what it touches because rows are recycled between records.
 */
package cc.alvador.chejinjia.home.camera

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.reception.VehiclePage
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder
import android.widget.ImageView

/**
 * Each row is a VehiclePage.VehicleRecord.
 */
class CameraAdapter : MyBaseAdapter<VehiclePage.VehicleRecord>(R.layout.item_camera) {
    override fun convert(holder: BaseViewHolder, data: VehiclePage.VehicleRecord) {
        bindCameraItem(holder, data)
    }

    /**
     * 绑定车辆的摄像头数据
     */
    protected fun bindCameraItem(helper: BaseViewHolder, item: VehiclePage.VehicleRecord) {

        // The plate text is sf followed directly by hphm, with no separator.
        helper.setText(R.id.tvPlateNum, (item.sf + item.hphm))
                .setText(R.id.tvSeriesName, item.seriesName)
                .setText(R.id.tvTime, DateFormatter.formatDate(item.createdAt))

        // This branch shows the default brand icon and a fixed message, passes false to setGone
        // for both badges and sets no text colours.
        if (item.isUse == 0) {//不完整的车辆信息
            helper.setGone(R.id.tvNewCustomer, false)
                    .setGone(R.id.tvReceiveStatus, false)
                    .setText(R.id.tvDesc, R.string.home_camera_vehicle_info_not_complete)
                    .getView<ImageView>(R.id.ivIcon)
                    .loadImage(R.drawable.ic_common_vehicle_brand_default)
        } else {
            helper.getView<ImageView>(R.id.ivIcon)
                    .loadImage(item.brandImg, R.drawable.ic_common_vehicle_brand_default)

            // 设置接车人员
            val receptionStatus = helper.getView<TextView>(R.id.tvReceiveStatus)
            // This is reset on each full bind, since a recycled row may have had this badge
            // changed by the incomplete branch.
            receptionStatus.visibility = View.VISIBLE
            if (item.isReception == 1) {//已接
                // Names over three characters keep the first two plus an ellipsis, e.g. "ABCD"
                // becomes "AB...", while a three-character name stays whole.
                receptionStatus.text = if (item.receptionUser.length > 3) {
                    "${item.receptionUser.subSequence(0, 2)}..."
                } else {
                    item.receptionUser
                }
                receptionStatus.background = ResourceUtils.getDrawable(R.drawable.bg_home_reception_vehicle_true)
            } else {
                receptionStatus.setText(R.string.home_camera_vehicle_not_reception)
                receptionStatus.background = ResourceUtils.getDrawable(R.drawable.bg_home_reception_vehicle_false)
            }
            //设置描述文字
            val builder = SpannableStringBuilder()
            // This check comes first, so it wins even when enterNum is "1". In "客户第 N …" the
            // number starts at index 4, so the red span runs from 4 to 4 + enterNum.length; e.g.
            // "12" colours indices 4 and 5.
            if (item.isUnfinishedOrder == 1) {
                builder.append("客户第 ${item.enterNum} 次进店；该客户有后续任务，请注意跟进")
                builder.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.redF41)), 4, 4 + item.enterNum.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else if (item.enterNum == "1") {//第一次进店
                builder.append("客户 首次 进店，请接车")
                // Indices 3 and 4 hold 首次, so span 3 to 5 colours just that word.
                builder.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.redF41)), 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                builder.append("客户第 ${item.enterNum} 次进店，请接车")
                builder.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.redF41)), 4, 4 + item.enterNum.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            helper.setText(R.id.tvDesc, builder)

            helper.setTextColor(R.id.tvPlateNum, ResourceUtils.getColor(R.color.black17))
                    .setTextColor(R.id.tvSeriesName, ResourceUtils.getColor(R.color.gray9D))
                    .setTextColor(R.id.tvDesc, ResourceUtils.getColor(R.color.gray9D))
                    .setTextColor(R.id.tvTime, ResourceUtils.getColor(R.color.gray9D))

            // 是否是新客户
            if (item.isAddVehicle == 1) {
                helper.setGone(R.id.tvNewCustomer, false)
            } else {
                helper.setGone(R.id.tvNewCustomer, item.type == 1)
            }
        }
    }
}
