/*
 * Binds each Driver record to one list card. convert sets the icon and title from isOwner, then
 * picks one of two row sets: an owner with certType 0 gets only a credit-code row, and every other
 * record gets personal rows, a query button and optional sex and birthday rows. Text is written
 * through setTextOrDash, which swaps empty values for a gray placeholder.
 */
package cc.alvador.chejinjia.vehicle.owner

import android.widget.ImageView
import android.widget.TextView
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.DriverPage.Driver
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleOwnerAndDriverAdapter :
    MyBaseAdapter<Driver>(R.layout.item_vehicle_owner_and_driver) {
    override fun convert(helper: BaseViewHolder, item: Driver) {
        //只有第一项显示绿色背景 记得减去header的count  从0开始
        if (helper.layoutPosition - headerLayoutCount == 0)
            helper.setGone(R.id.bgGreen, true)
        else
            helper.setGone(R.id.bgGreen, false)

        helper.addOnClickListener(R.id.tvModify)
            .addOnClickListener(R.id.tvQuery)

        // Set in both branches below and read only when composing the birthday text.
        val type: String
        if (item.isOwner == 1) {
            type = "车主"
            val ivDrivingLicenseType: ImageView = helper.getView(R.id.ivDrivingLicenseType)

            ivDrivingLicenseType.loadImage(R.drawable.ic_common_vehicle_owner)

            if (item.certType == 0) {
                helper.setText(R.id.tvDrivingLicenseType, "单位 " + item.name)
            } else {
                helper.setText(R.id.tvDrivingLicenseType, "车主 " + item.name)
            }
        } else {
            type = "联系人"
            val ivDrivingLicenseType: ImageView = helper.getView(R.id.ivDrivingLicenseType)
            ivDrivingLicenseType.loadImage(R.drawable.ic_common_vehicle_driver)

            helper.setText(R.id.tvDrivingLicenseType, "联系人 " + item.name)
        }

        // This combination is the only case that hides the personal rows and the query action; the
        // credit-code row then reads its value from idCard.
        if (item.isOwner == 1 && item.certType == 0) {
            helper.setGone(R.id.llNickName, false)
                .setGone(R.id.llIdCard, false)
                .setGone(R.id.llPhone, false)
                .setGone(R.id.llDrivingLicenseNumber, false)
                .setGone(R.id.llSex, false)
                .setGone(R.id.llBirthday, false)
                .setGone(R.id.divQuery, false)
                .setGone(R.id.tvQuery, false)
                .setGone(R.id.llCreditCode, true)

            setTextOrDash(helper, R.id.tvCreditCode, item.idCard, "-")
        } else {
            helper.setGone(R.id.llNickName, true)
                .setGone(R.id.llIdCard, true)
                .setGone(R.id.llPhone, true)
                .setGone(R.id.llDrivingLicenseNumber, true)
                .setGone(R.id.divQuery, true)
                .setGone(R.id.tvQuery, true)
                .setGone(R.id.llCreditCode, false)

            setTextOrDash(helper, R.id.tvNickName, item.nickName, "-")
            setTextOrDash(helper, R.id.tvIdCard, item.idCard, "-")
            setTextOrDash(helper, R.id.tvPhone, item.phone, "-")
            setTextOrDash(helper, R.id.tvDrivingLicenseNumber, item.drivingLicenseNumber, "-")
            // The sex row depends on idCard being non-empty, not on sex; sex 0 gives 女 and any
            // other value gives 男, and the empty default passed here is never used.
            if (item.idCard.isEmpty()) {
                helper.setGone(R.id.llSex, false)
            } else {
                helper.setGone(R.id.llSex, true)
                if (item.sex == 0) {
                    setTextOrDash(helper, R.id.tvSex, "女", "")
                } else {
                    setTextOrDash(helper, R.id.tvSex, "男", "")
                }
            }
            if (item.driverBirthday.isEmpty()) {
                helper.setGone(R.id.llBirthday, false)
            } else {
                helper.setGone(R.id.llBirthday, true)
                // A value of 今 yields 今天 followed by the type, the name and 生日; a number such as 3
                // yields 3天后 followed by the type and the name.
                if (item.driverBirthday == "今") {
                    helper.setText(
                        R.id.tvBirthday,
                        item.driverBirthday + "天" + type + item.name + " 生日"
                    )
                } else {
                    helper.setText(
                        R.id.tvBirthday,
                        item.driverBirthday + "天后" + type + item.name + " 生日"
                    )
                }
            }
        }
        setTextOrDash(helper, R.id.tvMark, item.remark, "-")
    }

    /**
     * An empty value shows defaultText in gray9D and anything else shows the value in black17, so
     * a reused holder always gets its color reset.
     */
    private fun setTextOrDash(holder: BaseViewHolder, id: Int, value: String, defaultText: String) {
        val view = holder.getView<TextView>(id)
        if (value.isEmpty()) {
            view.text = defaultText
            view.setTextColor(ResourceUtils.getColor(R.color.gray9D))
        } else {
            view.text = value
            view.setTextColor(ResourceUtils.getColor(R.color.black17))
        }
    }
}
