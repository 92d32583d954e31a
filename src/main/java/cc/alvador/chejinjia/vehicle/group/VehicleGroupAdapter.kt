/*
 * Binds each contact group to a row showing its name with its count in full-width parentheses, so
 * name "A" and count 3 give "A（3）".
 */
package cc.alvador.chejinjia.vehicle.group

import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.ContactGroups
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleGroupAdapter : MyBaseAdapter<ContactGroups.ContactGroup>(R.layout.item_vehicle_group) {
    override fun convert(helper: BaseViewHolder, item: ContactGroups.ContactGroup) {
        item.run {
            helper.setText(R.id.tvGroupName, "$name（$count）")
        }
    }

}
