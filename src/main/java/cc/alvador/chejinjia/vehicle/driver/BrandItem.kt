/*
 * List row that is either a brand entry or an initial-letter header.
 */
package cc.alvador.chejinjia.vehicle.driver

import cc.alvador.lib.widget.recyclerview.entity.ItemEntity

class BrandItem : ItemEntity {

    companion object {
        const val ITEM_TYPE_BRAND = 1//品牌
        const val ITEM_TYPE_INITIAL = 2//首字母
    }

    var brandId = 0
    var isSelect = false
    var brandName = ""
    var initial = ""
    var brandImg = ""
    var initialName = ""

    override fun getItemType(): Int {
        // A non-empty initialName makes it a header row, so brand rows must leave it empty.
        return if (initialName.isEmpty()) ITEM_TYPE_BRAND else ITEM_TYPE_INITIAL
    }
}
