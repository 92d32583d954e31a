/*
 * Binds each business record to a list row, showing plate, service name, series, content, time and
 * brand icon, and separately binds the sign-in part of the row. Both a full bind and a payload
 * bind end in bindSign, so sign-in changes can redraw only that part.
 */
package cc.alvador.chejinjia.home.business

import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.labels.StatusLabels
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.reception.BusinessPage
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * 商机列表适配器：每个日期分类的第一条显示分类，右滑菜单签到或取消签到
 */
class BusinessAdapter : MyBaseAdapter<BusinessPage.BusinessRecord>(R.layout.item_business) {

    override fun convert(helper: BaseViewHolder, item: BusinessPage.BusinessRecord) {
        // The date category text is set on every row, and the visibility flag is true only when it
        // is non-empty, so only rows that carry a category label show it.
        helper.setText(R.id.tvDateCategory, item.businessDateCategary)
                .setGone(R.id.tvDateCategory, item.businessDateCategary.isNotEmpty())
                .setText(R.id.tvPlateNum, item.sf + item.hphm)
                .setText(R.id.tvBusinessName, StatusLabels.getServiceShortName(item.business_number))
                .setText(R.id.tvSeriesName, item.seriesName)
                .setText(R.id.tvContent, item.content)
                .setText(R.id.tvTime, DateFormatter.formatDate(item.created_at))
                .setGone(R.id.ivBusinessCamera, item.arrival == 1)
                .addOnClickListener(R.id.clContent, R.id.flRight)
        helper.getView<ImageView>(R.id.ivIcon).loadImage(item.brand_img, R.drawable.ic_common_vehicle_brand_default)
        bindSign(helper, item)
    }

    /**
     * 签到状态改变后只刷新签到部分
     */
    override fun convertItemPayloads(helper: BaseViewHolder, item: BusinessPage.BusinessRecord, payloads: MutableList<Any>) {
        // Any payload, whatever its contents, rebinds only the sign-in views and leaves the rest
        // of the row untouched.
        bindSign(helper, item)
    }

    private fun bindSign(helper: BaseViewHolder, item: BusinessPage.BusinessRecord) {
        // Only isSign == 1 counts as signed: the button then offers cancelling and the status mark
        // is flagged visible; any other value offers signing in.
        helper.setText(R.id.tvSign, if (item.isSign == 1) "取消签到" else "签到")
                .setGone(R.id.tvSignStatus, item.isSign == 1)
    }
}
