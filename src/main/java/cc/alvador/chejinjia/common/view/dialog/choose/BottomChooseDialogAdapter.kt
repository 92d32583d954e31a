/*
 * Binds each choice row, coloring the entry text by whether it is selected and switching the
 * ivSelect mark from the same isSelect flag. Both colors are resolved once when the adapter is
 * created.
 */
package cc.alvador.chejinjia.common.view.dialog.choose

import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class BottomChooseDialogAdapter : MyBaseAdapter<BottomChooseDialogEntity>(R.layout.item_bottom_choose_dialog) {
    private val normalColor = ResourceUtils.getColor(R.color.black17)

    private val selectedColor = ResourceUtils.getColor(R.color.green07)

    override fun convert(helper: BaseViewHolder, item: BottomChooseDialogEntity) {
        // Text color and mark both follow isSelect, so a row must be rebound through
        // notifyItemChanged after its flag changes.
        helper.setText(R.id.tvText, item.text)
                .setTextColor(R.id.tvText, if (item.isSelect) selectedColor else normalColor)
                .setGone(R.id.ivSelect, item.isSelect)
    }
}
