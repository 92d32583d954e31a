/*
 * Shows a fixed list of service products that is built once, when the adapter is created, and does
 * not take outside data. Each entry pairs an icon with a type code. Its display name is looked up
 * from that code through StatusLabels. convert then binds the icon and the name into each row.
 */
package cc.alvador.chejinjia.vehicle.index

import cc.alvador.chejinjia.common.labels.StatusLabels
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.ServiceItem
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleIndexHeaderAdapter : MyBaseAdapter<ServiceItem>(R.layout.item_vheicle_index_header) {

    init {
        // Loading runs in init, so the list is filled before the adapter is attached anywhere. A
        // later setNewData call would replace it.
        loadProducts()
    }

    private fun loadProducts() {
        val data = ArrayList<ServiceItem>()

        data.addProduct(R.drawable.ic_common_product_vehicle_insurance, 320)
        data.addProduct(R.drawable.ic_common_product_annual_inspection_agent, 311)
        data.addProduct(R.drawable.ic_common_product_vehicle_valuation, 620)
        data.addProduct(R.drawable.ic_common_product_maintenance_record, 640)
        data.addProduct(R.drawable.ic_common_product_violation_query, 610)
        data.addProduct(R.drawable.ic_common_product_mortgage_status, 630)
        data.addProduct(R.drawable.ic_common_product_annual_inspection_reservation, 313)
        data.addProduct(R.drawable.ic_common_product_driving_license, 680)
        data.addProduct(R.drawable.ic_common_product_extended_warranty, 660)

        // The entries appear in the order they were added above, so reordering those calls
        // reorders the list.
        setNewData(data)
    }

    private fun ArrayList<ServiceItem>.addProduct(pic: Int, type: Int) {
        add(ServiceItem(pic, StatusLabels.getInsuranceTypeText(type), type))
    }

    override fun convert(helper: BaseViewHolder, item: ServiceItem) {
        helper.setImageResource(R.id.ivIcon, item.icon)
            .setText(R.id.tvName, item.name)
    }
}
