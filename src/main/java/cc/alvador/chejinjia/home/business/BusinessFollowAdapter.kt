/*
 * Renders one row of the business follow panel, with its name, an optional count and a follow
 * mark.
 */
package cc.alvador.chejinjia.home.business

import cc.alvador.chejinjia.common.labels.StatusLabels
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.reception.BusinessInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 商机关注面板的适配器，businessNumber 为 -1 的是"全部商机"
 * @param showCount 是否显示各类商机的数量
 */
class BusinessFollowAdapter(private val showCount: Boolean) :
    BaseQuickAdapter<BusinessInfo, BaseViewHolder>(R.layout.item_business_follow, null) {

    override fun convert(helper: BaseViewHolder, item: BusinessInfo) {
        // The sentinel -1 gets the fixed all-business label; every other number is mapped to a
        // text by StatusLabels.
        val name = if (item.businessNumber == -1) "全部商机" else StatusLabels.getInsuranceTypeText(item.businessNumber)
        helper.setText(R.id.tvBusinessName, name)
                .setText(R.id.tvBusinessCount, item.businessCount.toString())
                .setGone(R.id.tvBusinessCount, showCount)
                .setVisible(R.id.ivFollow, item.isFollow)
    }
}
