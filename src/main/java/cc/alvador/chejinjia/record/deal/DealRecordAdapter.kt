/*
 * Binds completed-deal records into list rows: the base adapter fills the shared fields, and then
 * every row's status text is set to the fixed completed label, whatever the item's own state.
 */
package cc.alvador.chejinjia.record.deal

import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.base.BaseRecordAdapter
import cc.alvador.chejinjia.record.model.RecordResponse.RecordItem
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * record/cc.alvador.chejinjia.record.deal.DealRecordAdapter
 * record
 * 成交记录 Adapter
 *
 */

class DealRecordAdapter : BaseRecordAdapter() {

  /**
   * 绑定列表项数据
   * @param helper
   * @param item
   */
  override fun convert(helper: BaseViewHolder, item: RecordItem) {
    // This runs first, so the fixed status set below replaces anything the base binding writes to
    // the same view.
    super.convert(helper, item)
    with(helper) {
      //  成交记录统一显示为已成交状态
      setText(R.id.tvStatus, "已成交")
    }
  }
}
