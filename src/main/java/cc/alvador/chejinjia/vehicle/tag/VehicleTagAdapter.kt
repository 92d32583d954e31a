/*
 * Binds one UserPost into a tag chip that shows its name and weight, choosing the style and icon
 * from two flags. Own tags (isCurrentUserCreate) always get the selected background, white text
 * and a close icon, whatever isLike holds. Other tags get the selected style with a liked icon
 * when isLike is set, and otherwise the unselected style with dark text. In every case the icon is
 * registered as a child click, so the activity receives it and either deletes the tag or toggles
 * the like, depending on which list holds it.
 */
package cc.alvador.chejinjia.vehicle.tag

import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.UserPost
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * [RecyclerView]标签格式适配
 */
class VehicleTagAdapter : MyBaseAdapter<UserPost>(R.layout.item_tag) {

    override fun convert(helper: BaseViewHolder, item: UserPost) {
        super.convert(helper, item)
        if (item.isCurrentUserCreate) {
            helper.itemView.setBackgroundResource(R.drawable.bg_vehicle_tag_item_select)
            helper.setImageResource(R.id.ivTag, R.drawable.ic_common_close_white)
            // Name "A" with weight 3 is shown as "A 3".
            helper.setText(R.id.tvTag, item.name + " " + item.weight)
            helper.setTextColor(R.id.tvTag,
                ResourceUtils.getColor(android.R.color.white))
            helper.addOnClickListener(R.id.ivTag)
            // Returning early keeps the like styling below from ever applying to the user's own
            // tags.
            return
        }

        // Every branch sets all three of background, text colour and icon, so a recycled view
        // never keeps the look of the item it showed before.
        helper.setText(R.id.tvTag, item.name + " " + item.weight)
        helper.addOnClickListener(R.id.ivTag)
        if (item.isLike) {
            helper.setTextColor(R.id.tvTag,
                ResourceUtils.getColor(android.R.color.white))
            helper.itemView.setBackgroundResource(R.drawable.bg_vehicle_tag_item_select)
            helper.setImageResource(R.id.ivTag, R.drawable.ic_vehicle_tag_like_true)
        } else {
            helper.setTextColor(R.id.tvTag,
                    ResourceUtils.getColor(R.color.black17))
            helper.itemView.setBackgroundResource(R.drawable.bg_vehicle_tag_item_unselect)
            helper.setImageResource(R.id.ivTag, R.drawable.ic_vehicle_tag_like_false)
        }
    }
}
