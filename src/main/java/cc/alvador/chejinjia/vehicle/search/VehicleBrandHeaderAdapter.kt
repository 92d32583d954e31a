/*
 * Binds each BrandItem to a row that shows only its brandName and a delete icon.
 */
package cc.alvador.chejinjia.vehicle.search

import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.BrandItem
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleBrandHeaderAdapter : MyBaseAdapter<BrandItem>(R.layout.item_vehicle_brand_header) {

    override fun convert(helper: BaseViewHolder, item: BrandItem) {
        super.convert(helper, item)
        helper.let {
            it.setText(R.id.tvBrandName, item.brandName)
            // Registering ivDelete sends its taps to the adapter's child-click listener rather
            // than the row's item-click listener.
            it.addOnClickListener(R.id.ivDelete)
        }
    }
}
