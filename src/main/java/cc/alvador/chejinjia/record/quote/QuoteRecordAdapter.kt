/*
 * Binds each quote record row. After the base binding, convert replaces the status label, its
 * colour and a secondary status line. The expiry check compares each item's life_time with
 * currentTime, which the fragment sets from every response. Until that happens currentTime is 0,
 * so an item counts as expired only if its life_time is below 0. formatPrice builds its own price
 * text for business 321 and defers to the base for every other business.
 */
package cc.alvador.chejinjia.record.quote

import cc.alvador.chejinjia.common.labels.StatusLabels
import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.model.RecordResponse
import cc.alvador.chejinjia.record.base.BaseRecordAdapter
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder

class QuoteRecordAdapter : BaseRecordAdapter() {

    /**
     * 当前时间
     */
    private var currentTime: Long = 0L

    fun setCurrentTime(time: Long) {
        currentTime = time
    }

    override fun convert(helper: BaseViewHolder, item: RecordResponse.RecordItem) {
        super.convert(helper, item)
        // Only status 10 or 20 can expire. For example, currentTime 1000 with life_time 900 and
        // status 20 shows the expired label in red, and none of the other branches run.
        if ((item.status == 10 || item.status == 20) && currentTime > item.life_time) {
            helper.setText(R.id.tvStatus, "已过期")
                    .setTextColor(R.id.tvStatus, ResourceUtils.getColor(R.color.redF41))
                    .setGone(R.id.tvChildStatus, false)
        } else {
            //顶部标签文案设置
            if (item.business_number == 321 && item.status == 20) {
                // For business 321 at status 20, a fixed label replaces the StatusLabels lookup.
                helper.setText(R.id.tvStatus, "核保")
            } else {
                helper.setText(R.id.tvStatus, StatusLabels.getOrderStatusText(item.status))
            }

            //进度文案颜色设置
            if (item.status < 30) {
                helper.setTextColor(R.id.tvStatus, ResourceUtils.getColor(R.color.redF41))
            } else {
                helper.setTextColor(R.id.tvStatus, ResourceUtils.getColor(R.color.green07))
            }


            //具体进度文案设置
            var subTitle = ""
            // Business numbers not listed here keep an empty subtitle.
            when (item.business_number) {
                311, 312 -> {
                    if (item.status >= 30) {
                        subTitle = getBusinessStatusText(item.business_status)
                    }
                }
                321 -> {
                    if (item.source == 0) {
                        // Source 0 uses the insurance codes only for status 10 through 20
                        // inclusive. Source 1 maps -1, 0 and 1 only at status 20. Any other source
                        // leaves the subtitle empty.
                        if (item.status in 10..20) {
                            subTitle = getInsuranceStatusText(item.business_status)
                        }
                    } else if (item.source == 1 && item.status == 20) {
                        subTitle = when (item.business_status) {
                            -1 -> "处理中"
                            0 -> "失败"
                            1 -> "成功"
                            else -> ""
                        }
                    }
                }
                313 -> {
                    if (item.status >= 30) {
                        // At status 30 or above, any third_success value other than 1 gives the
                        // fixed failure text, whatever business_status holds.
                        subTitle = if (item.third_success == 1) {
                            getBusinessStatusText(item.business_status)
                        } else {
                            "预约失败"
                        }
                    }
                }
            }
            // Whether the subtitle is non-empty is passed as the flag, so the child status view
            // follows whether there is text to show.
            helper.setGone(R.id.tvChildStatus, subTitle != "")
                    .setText(R.id.tvChildStatus, subTitle)
        }
    }

    override fun formatPrice(item: RecordResponse.RecordItem): String {
        if (item.business_number == 321) {
            // Any "-" anywhere in order_money blanks the whole price line.
            if (item.order_money.contains("-")) {
                return ""
            } else {
                var subtitle = StringBuilder("")
                subtitle.append(item.insurance_company)
                subtitle.append(" ")
                subtitle.append(item.order_money)
                subtitle.append(" 元")
                // Output is the company, a space, the amount and the currency suffix. When
                // commission is 0 or more and itemType is 3, the commission is added in brackets,
                // e.g. amount "500" with commission 20 yields "… 500 元（佣金 20元）".
                if (item.commission >= 0 && itemType == 3) {
                    subtitle.append("（佣金 ")
                    subtitle.append(item.commission)
                    subtitle.append("元）")
                }
                return subtitle.toString()
            }
        } else {
            return super.formatPrice(item)
        }
    }

    /**
     * 业务类型进度文案
     * @param businessStatus Int
     */
    private fun getBusinessStatusText(businessStatus: Int): String {
        // Codes 50 and 60 share a label. Unknown codes return an empty string, which leaves the
        // sub-status line empty.
        return when (businessStatus) {
            10 -> "已取消"
            20 -> "未年检"
            30 -> "未通过"
            40 -> "已通过"
            50 -> "已接单"
            60 -> "已接单"
            70 -> "已接件"
            80 -> "处理完成"
            else -> ""
        }
    }

    /**
     * 保险进度文案
     * @param businessStatus Int
     */
    private fun getInsuranceStatusText(businessStatus: Int): String {
        // Only 100, 110 and 120 are recognised; anything else gives an empty subtitle.
        return when (businessStatus) {
            120 -> "成功"
            110 -> "核保失败"
            100 -> "核保中"
            else -> ""
        }
    }

}
