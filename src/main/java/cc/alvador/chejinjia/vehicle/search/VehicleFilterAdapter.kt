/*
 * Builds a fixed list of four search filters in init and binds each one as a row with a name, an
 * icon and a check mark. Each VehicleFilter carries a name string plus a normal and a selected
 * drawable, and convert picks between the two using isSelect. Because the list is set here, the
 * rows exist as soon as the adapter is constructed.
 */
package cc.alvador.chejinjia.vehicle.search

import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.VehicleFilter
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleFilterAdapter : MyBaseAdapter<VehicleFilter>(R.layout.item_vehicle_filter) {

    init {
        val list = arrayListOf<VehicleFilter>()

        list.add(VehicleFilter(R.string.vehicle_search_filter_i_added, R.drawable.ic_vehicle_filter_i_added_normal, R.drawable.ic_vehicle_filter_i_added_select, false))
        list.add(VehicleFilter(R.string.vehicle_search_filter_follow, R.drawable.ic_vehicle_filter_follow_normal, R.drawable.ic_vehicle_filter_follow_select, false))
        list.add(VehicleFilter(R.string.vehicle_search_filter_vehicle_brand, R.drawable.ic_vehicle_filter_brand_normal, R.drawable.ic_vehicle_filter_brand_select, false))
        // Only the added-time entry is created with its last flag true, unlike the other three.
        list.add(VehicleFilter(R.string.vehicle_search_filter_added_time, R.drawable.ic_vehicle_filter_add_time_normal, R.drawable.ic_vehicle_filter_add_time_select, true))

        setNewData(list)
    }

    override fun convert(helper: BaseViewHolder, item: VehicleFilter) {
        super.convert(helper, item)
        helper.setText(R.id.tvFilterName, item.filterNameResId)
                .setGone(R.id.div, helper.layoutPosition != data.lastIndex)

        // Each branch sets the text color, icon and check visibility, so a recycled row never
        // keeps another filter's state.
        item.isSelect.apply {
            when (this) {
                true -> {
                    helper.setTextColor(R.id.tvFilterName, ResourceUtils.getColor(R.color.green07))
                            .setImageResource(R.id.ivFilterIcon, item.selectImgResId)
                            .setVisible(R.id.ivFilterSelect, true)
                }
                false -> {
                    helper.setTextColor(R.id.tvFilterName, ResourceUtils.getColor(R.color.black17))
                            .setImageResource(R.id.ivFilterIcon, item.normalImgResId)
                            .setVisible(R.id.ivFilterSelect, false)
                }
            }
        }
    }
}
