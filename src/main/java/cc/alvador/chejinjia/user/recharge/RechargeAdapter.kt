/*
 * Binds each RechargeOption to a list row, showing its amount and styling the row by its selected
 * flag.
 */
package cc.alvador.chejinjia.user.recharge

import android.widget.ImageView
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.model.RechargeOption
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class RechargeAdapter : MyBaseAdapter<RechargeOption>(R.layout.item_recharge) {

    /**
     * Colors are resolved once when the adapter is created and reused for every row.
     */
    private val colorGray = ResourceUtils.getColor(R.color.gray85)
    private val colorWhite = ResourceUtils.getColor(android.R.color.white)

    override fun convert(helper: BaseViewHolder, item: RechargeOption) {
        helper.setText(R.id.tvMoney, item.money)

        // Both branches set text colors, background and hook image, because recycled rows keep
        // their last item's styling. A selected row gets white text and bg_recharge_item; an
        // unselected one gets gray85 text and bg_common_button_white.
        if (item.isSelected) {
            helper
                .setTextColor(R.id.tvMoney, colorWhite)
                .setTextColor(R.id.tvYuan, colorWhite)
                .setBackgroundRes(R.id.llItem, R.drawable.bg_recharge_item)
                .getView<ImageView>(R.id.ivHook).loadImage(R.drawable.ic_user_hook_white)
        } else {
            helper
                .setTextColor(R.id.tvMoney, colorGray)
                .setTextColor(R.id.tvYuan, colorGray)
                .setBackgroundRes(R.id.llItem, R.drawable.bg_common_button_white)
                .getView<ImageView>(R.id.ivHook).loadImage(R.drawable.ic_user_hook_gray)
        }
    }
}
