/*
 * Binds a brand list that mixes letter headings with brand rows, and init registers a separate
 * layout for each kind. convert tells them apart by whether initialName is empty, not by the item
 * type, so the two must agree or the views it looks up will not be in the inflated layout.
 */
package cc.alvador.chejinjia.vehicle.search

import android.widget.ImageView
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseMultiItemAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.BrandItem
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class VehicleBrandAdapter : MyBaseMultiItemAdapter<BrandItem>() {

    init {
        addItemType(BrandItem.ITEM_TYPE_BRAND, R.layout.item_vehicle_brand)
        addItemType(BrandItem.ITEM_TYPE_INITIAL, R.layout.item_vehicle_brand_initial)
    }

    override fun convert(helper: BaseViewHolder, item: BrandItem) {
        super.convert(helper, item)
        if (item.initialName.isNotEmpty()) {//首字母
            helper.setText(R.id.tvInitialName, item.initialName)
        } else {//车辆品牌
            val ivBrandIcon = helper.getView<ImageView>(R.id.ivBrandIcon)
            ivBrandIcon.loadImage(item.brandImg, R.drawable.ic_common_vehicle_brand_default)
            helper.setText(R.id.tvBrandName, item.brandName)
            // The selected branch sets the background, name color and check icon, and the
            // unselected branch resets all three, since recycled rows keep their earlier styling.
            item.isSelect.apply {
                when (this) {
                    true -> {
                        helper.itemView.setBackgroundResource(R.color.vehicle_brand_select_background)
                        helper.setTextColor(R.id.tvBrandName, ResourceUtils.getColor(R.color.green07))
                        helper.setVisible(R.id.ivSelect, true)
                    }
                    false -> {
                        helper.itemView.setBackgroundResource(android.R.color.white)
                        helper.setTextColor(R.id.tvBrandName, ResourceUtils.getColor(R.color.black17))
                        helper.setVisible(R.id.ivSelect, false)
                    }
                }
            }
        }
    }

}
