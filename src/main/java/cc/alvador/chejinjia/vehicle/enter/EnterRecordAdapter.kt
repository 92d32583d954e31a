/*
 * Binds one entry record to a list row.
 */
package cc.alvador.chejinjia.vehicle.enter

import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.VehicleEntryPage
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class EnterRecordAdapter : MyBaseAdapter<VehicleEntryPage.VehicleEntry>(R.layout.item_enter_record) {
    override fun convert(helper: BaseViewHolder, item: VehicleEntryPage.VehicleEntry) {
        // created_at is split on spaces: for "D T", the part before the first space goes to tvTime
        // and the next part to tvEnterTime. The plate shows sf followed directly by hphm.
        helper
                .setText(R.id.tvCount, "第${item.enter_num}次")
                .setText(R.id.tvTime, item.created_at.split(" ")[0])
                .setText(R.id.tvPlateNum, item.sf + item.hphm)
                .setText(R.id.tvEnterTime, item.created_at.split(" ")[1])
    }
}
