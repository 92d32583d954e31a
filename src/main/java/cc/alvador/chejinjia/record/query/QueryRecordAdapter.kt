/*
 * Binds query records into list rows, adding a status label derived from third_success and the
 * user name. The name is hidden whenever the owning fragment sets hideUserName.
 */
package cc.alvador.chejinjia.record.query

import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.base.BaseRecordAdapter
import cc.alvador.chejinjia.record.model.RecordResponse.RecordItem
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

/**
 * record/cc.alvador.chejinjia.record.query.QueryRecordAdapter
 * record
 * 查询记录 Adapter
 *
 */

class QueryRecordAdapter : BaseRecordAdapter() {

  //  是否隐藏用户信息
  private var hideUserName = false

  /**
   * 绑定列表项数据
   * @param helper
   * @param item
   */
  override fun convert(helper: BaseViewHolder, item: RecordItem) {
    super.convert(helper, item)
    with(helper) {
      // The flag is read at bind time, so a change affects only rows bound afterwards.
      setText(R.id.tvStatus, statusText(item)).setText(R.id.tvUserName, item.userName)
          .setGone(R.id.tvUserName, hideUserName)
    }
  }

  /**
   * 状态转换
   * -1 报告生成中
   *  0 查询失败
   *  1 查询成功
   * @param item RecordItem
   * @return String
   */
  private fun statusText(item: RecordItem): String {
    // Any value other than -1, 0 or 1 shows an empty status.
    return when (item.third_success) {
      -1 -> "报告生成中"
      0 -> "查询失败"
      1 -> "查询成功"
      else -> ""
    }
  }

  fun setHideUserName(hide: Boolean) {
    this.hideUserName = hide
  }
}
