/*
 * Binds each DriverList.DriverInfo to a row: convert sets the row's fixed fields and registers the
 * update button for the activity's child-click listener, then bindDetails fills the score, time
 * and document fields. Each item carries an updateScore LiveData, and convert observes it with the
 * activity as lifecycle owner, so a finished score request redraws that row through bindDetails.
 */
package cc.alvador.chejinjia.product.drivinglicense

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.widget.ImageView
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.product.R
import cc.alvador.chejinjia.product.driver.DriverList
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.DateUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * 查询驾驶证的适配器
 */
internal class DrivingLicenseQueryAdapter(private val lifecycleOwner: LifecycleOwner)
    : MyBaseAdapter<DriverList.DriverInfo>(R.layout.item_driving_license_query) {

    override fun convert(helper: BaseViewHolder, item: DriverList.DriverInfo) {

        // 第一个数据用绿色背景
        val dataIndex = helper.layoutPosition - headerLayoutCount
        if (dataIndex == 0) helper.setGone(R.id.bgGreen, true)
        else helper.setGone(R.id.bgGreen, false)

        helper.addOnClickListener(R.id.btnUpdateScore)

        // 判断是车主还是驾驶人
        if (item.isOwner == 1) {
            val ivIcon = helper.getView<ImageView>(R.id.ivDrivingLicenseType)
            ivIcon.loadImage(R.drawable.ic_common_vehicle_owner)
            helper.setText(R.id.tvDrivingLicenseType, ResourceUtils.getString(R.string.product_driving_license_query_owner))
        } else {
            val ivIcon = helper.getView<ImageView>(R.id.ivDrivingLicenseType)
            ivIcon.loadImage(R.drawable.ic_common_vehicle_driver)
            helper.setText(R.id.tvDrivingLicenseType, ResourceUtils.getString(R.string.product_driving_license_query_contact))
        }

        // 姓名显示为 姓名（昵称）
        var name = item.name
        // For name A and nickName B the text becomes A（B） with full-width brackets; an empty
        // nickName leaves the bare name.
        if (item.nickName.isNotEmpty()) name += "（${item.nickName}）"

        helper.setText(R.id.tvName, name)
                .setText(R.id.tvIdCard, item.idCard)

        // 监听驾驶人分数是否获取成功: one observer per driver, which writes only while this holder
        // still shows that driver
        helper.itemView.tag = item
        // Clearing this driver's earlier observers before adding a new one keeps rebinds from
        // stacking callbacks; the identity check against the tag skips updates once a recycled
        // holder shows another driver.
        item.updateScore.removeObservers(lifecycleOwner)
        item.updateScore.observe(lifecycleOwner, Observer { if (helper.itemView.tag === item) bindDetails(helper, item) })

        // Draws the current values right away instead of waiting for updateScore to post.
        bindDetails(helper, item)
    }

    // 绑定分数及证件信息
    private fun bindDetails(holder: BaseViewHolder, item: DriverList.DriverInfo) {
        // A createdTime of 0L is treated as having no score: the time row is hidden, the score
        // cleared and the button labelled for a first query; otherwise the time is formatted as
        // yyyy-MM-dd HH:mm and a score of 12 shows as "12" followed by the unit string.
        if (item.createdTime == 0L) {
            holder.setGone(R.id.llTime, false)
                    .setGone(R.id.divTime, false)
                    .setText(R.id.tvScore, "")
                    .setText(R.id.btnUpdateScore, R.string.product_driving_license_query_query_score)
        } else {
            holder.setGone(R.id.llTime, true)
                    .setGone(R.id.divTime, true)
                    .setText(R.id.tvTime, DateUtils.formatTimestamp(item.createdTime, "yyyy-MM-dd HH:mm"))
                    .setText(R.id.tvUserName, item.userName)
                    .setText(R.id.tvScore, item.score.toString() + ResourceUtils.getString(R.string.product_driving_license_query_score))
                    .setText(R.id.btnUpdateScore, R.string.product_driving_license_query_update_score)
        }
        // Each optional field below follows one rule: an empty string hides its container,
        // otherwise the container is shown with the text, which is set only in that branch.
        if (item.licenseExpirationDate.isEmpty()) {
            holder.setGone(R.id.flLicenseExpirationDate, false)
        } else {
            holder.setGone(R.id.flLicenseExpirationDate, true)
                    .setText(R.id.tvLicenseExpirationDate, item.licenseExpirationDate)
        }

        if (item.scoreExpirationDate.isEmpty()) {
            holder.setGone(R.id.flScoreExpirationDate, false)
        } else {
            holder.setGone(R.id.flScoreExpirationDate, true)
                    .setText(R.id.tvScoreExpirationDate, item.scoreExpirationDate)
        }
        if (item.drivingLicenseNumber.isEmpty()) {
            holder.setGone(R.id.flDrivingLicenseNumber, false)
        } else {
            holder.setGone(R.id.flDrivingLicenseNumber, true)
                    .setText(R.id.tvDrivingLicenseNumber, item.drivingLicenseNumber)
        }
        if (item.driverLicenseExpirationDays.isEmpty()) {
            holder.setGone(R.id.llDrivingLicenseExpirationDay, false)
        } else {
            holder.setGone(R.id.llDrivingLicenseExpirationDay, true)
            holder.setText(R.id.tvDrivingLicenseExpirationDay, item.driverLicenseExpirationDays)
        }
    }
}
