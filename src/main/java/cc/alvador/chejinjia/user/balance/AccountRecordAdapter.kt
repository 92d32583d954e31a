/*
 * Binds one account record to a list row: the server name, a signed amount, a detail line and the
 * formatted creation time. The numeric type picks how the row looks. Types 730 and 710 show a plus
 * amount in yellow, and 720 shows a minus amount in gray. Any other type sets neither the amount
 * nor the detail text.
 */
package cc.alvador.chejinjia.user.balance

import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseAdapter
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.model.AccountRecordResponse
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class AccountRecordAdapter : MyBaseAdapter<AccountRecordResponse.RecordItem>(R.layout.item_account_record) {
    /**
     * Colours are resolved once per adapter rather than on every bind.
     */
    private val grayColor = ResourceUtils.getColor(R.color.black44)
    private val yellowColor = ResourceUtils.getColor(R.color.yellowFF)


    override fun convert(helper: BaseViewHolder, item: AccountRecordResponse.RecordItem) {
        helper.setText(R.id.tvType, item.server_name)

        when (item.type) {
            730 -> {
                helper.setText(R.id.tvMoney, "+${item.money}")
                helper.setTextColor(R.id.tvMoney, yellowColor)
                helper.setText(R.id.tvContent, "查询失败退款")
            }
            710 -> {
                helper.setText(R.id.tvMoney, "+${item.money}")
                helper.setTextColor(R.id.tvMoney, yellowColor)
                // pay_type 1, 2 and 3 map to payment labels; any other value leaves the detail
                // empty.
                var payType = ""
                when (item.pay_type) {
                    1 -> payType = "微信APP支付"
                    2 -> payType = "微信公众号支付"
                    3 -> payType = "支付宝APP支付"
                }
                helper.setText(R.id.tvContent, payType)
            }
            720 -> {
                helper.setText(R.id.tvMoney, "-${item.money}")
                helper.setTextColor(R.id.tvMoney, grayColor)
                // Joins sf and hphm with no separator, e.g. sf A and hphm 123 give A123.
                helper.setText(R.id.tvContent, "${item.sf}${item.hphm}")
            }
        }

        helper.setText(R.id.tvTime,DateFormatter.formatDate(item.created_at))
    }
}
