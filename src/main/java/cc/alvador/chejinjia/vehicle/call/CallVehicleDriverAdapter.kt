/*
 * Binds each ContactInfo row of the owner and driver call list, showing the nickname or name and
 * the phone number split into groups when it is 11 characters long.
 */
package cc.alvador.chejinjia.vehicle.call

import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.ContactInfo
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * 拨打车辆的车主和司机列表适配器
 */
class CallVehicleDriverAdapter :
    MyBaseAdapter<ContactInfo>(R.layout.item_call_vehicle_driver) {

    override fun convert(helper: BaseViewHolder, item: ContactInfo) {
        super.convert(helper, item)
        // The nickname takes priority, and the name is shown only when nickName is empty.
        helper.setText(R.id.tvName, if (item.nickName.isNotEmpty()) item.nickName else item.name)
        //判断如果不是手机号码，不用特殊处理,直接显示
        if (item.phone.length == 11) {
            val tel = StringBuilder()
            // A space goes in before indexes 3 and 7, so for example 01234567890 becomes 012 3456
            // 7890.
            item.phone.forEachIndexed { index: Int, c: Char ->
                if (index == 3 || index == 7) {
                    tel.append(" ")
                }
                tel.append(c)
            }
            helper.setText(R.id.tvPhone, tel.toString())
        } else {
            helper.setText(R.id.tvPhone, item.phone)
        }
    }
}
