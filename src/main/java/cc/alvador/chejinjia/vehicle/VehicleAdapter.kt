/*
 * Binds a two-type vehicle list. Rows with a non-empty timeLabel fill a time header, and all
 * others fill a vehicle card with brand icon, plate, owner, group, model, and who added the
 * vehicle and when. When searchKey is set, the plate, owner and model lines go through
 * highlightKeyword, which colors every case-insensitive match green over a black or gray base. In
 * search mode the model line is replaced by the drivers' matching names, nicknames and phones,
 * which shows why a vehicle matched.
 */
package cc.alvador.chejinjia.vehicle

import android.text.SpannableStringBuilder
import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.widget.recyclerview.MyBaseMultiItemAdapter
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.widget.recyclerview.adapter.BaseViewHolder
import com.blankj.utilcode.util.SpanUtils

/**
 * 我的车辆 列表的适配器
 */
class VehicleAdapter : MyBaseMultiItemAdapter<VehicleListItem>() {

    private val greenColor: Int = ResourceUtils.getColor(R.color.green07)
    private val grayColor: Int = ResourceUtils.getColor(R.color.gray9D)
    private val blackColor: Int = ResourceUtils.getColor(R.color.black17)

    /**
     * Read only at bind time, so rows must be rebound after it changes to show new highlighting;
     * an empty value turns all highlighting off.
     */
    var searchKey: String = ""

    init {
        addItemType(VehicleListItem.ITEM_TYPE_TIME, R.layout.item_vehicle_time)
        addItemType(VehicleListItem.ITEM_TYPE_VEHICLE, R.layout.item_vehicle)
    }

    override fun convert(helper: BaseViewHolder, item: VehicleListItem) {
        // The branch follows timeLabel, not the item type registered in init, so the two must
        // agree, since each branch looks up ids from its own layout.
        if (item.timeLabel.isNotEmpty()) {
            helper.setText(R.id.tvTime, item.timeLabel)
        } else {
            val ivBrandIcon = helper.getView<ImageView>(R.id.ivBrandIcon)
            ivBrandIcon.loadImage(item.brandImg, R.drawable.ic_common_vehicle_brand_default)
            bindPlateNum(helper, item)
            bindOwnerName(helper, item)
            if (item.groupName.isEmpty()) {
                helper.setGone(R.id.tvGroupName, false)
            } else {
                helper.setGone(R.id.tvGroupName, true)
                        .setText(R.id.tvGroupName, item.groupName)
            }
            bindModelName(helper, item)
            helper.setText(R.id.tvAddVehiclePerson, item.userNameOfAddVehicle)
                    .setText(R.id.tvAddVehicleTime, DateFormatter.formatTimestamp(item.timeInt))
        }
    }

    /**
     * 车牌号处理
     */
    private fun bindPlateNum(holder: BaseViewHolder, item: VehicleListItem) {
        if (searchKey.isEmpty()) {
            holder.setText(R.id.tvPlateNum, item.sf + item.hphm)
        } else {
            // The plate is sf and hphm concatenated and highlighted as one string.
            holder.setText(R.id.tvPlateNum, highlightKeyword(item.sf + item.hphm, greenColor, blackColor))
        }
    }

    /**
     * 车主
     */
    private fun bindOwnerName(holder: BaseViewHolder, item: VehicleListItem) {
        // The owner is the first driver with isSyr == 1; with none, the owner view is toggled off
        // and nothing else is bound to it.
        val driver = item.drivers.firstOrNull { it.isSyr == 1 }

        if (driver == null) {
            holder.setGone(R.id.tvVehicleOwnerName, false)
        } else {
            holder.setGone(R.id.tvVehicleOwnerName, true)
            val stringBuilder = StringBuilder()
            // An uncertified owner shows only the name, cut to 6 characters plus "…" (an
            // 8-character name keeps its first 6). The search key is not consulted here, so a
            // match past the cut gets no highlighting.
            if (driver.certType == 0) {
                // 未认证
                if (driver.name.length <= 6) {
                    stringBuilder.append(driver.name)
                } else {
                    stringBuilder.append(driver.name.substring(0, 6))
                    stringBuilder.append("…")
                }

            } else {
                // 已认证
                var isHit = false
                // Uses case-sensitive contains, while highlightKeyword matches ignoring case, so a
                // match that differs only in case falls through to the default below but may still
                // be colored.
                if (searchKey.isNotEmpty()) {
                    if (driver.name.isNotEmpty() && driver.name.contains(searchKey)) {
                        stringBuilder.append(driver.name)
                        isHit = true
                    }
                    if (!isHit && driver.nickName.isNotEmpty() && driver.nickName.contains(searchKey)) {
                        stringBuilder.append(driver.nickName)
                        isHit = true
                    }
                }

                // Default when nothing matched: name, or nickName when name is empty.
                if (!isHit) {
                    if (driver.name.isNotEmpty()) {
                        stringBuilder.append(driver.name)
                    } else {
                        stringBuilder.append(driver.nickName)
                    }
                }
            }
            if (searchKey.isEmpty()) {
                holder.setText(R.id.tvVehicleOwnerName, stringBuilder.toString())
            } else {
                holder.setText(R.id.tvVehicleOwnerName, highlightKeyword(stringBuilder.toString(), greenColor, blackColor))
            }
        }
    }

    /**
     * 车型
     */
    private fun bindModelName(holder: BaseViewHolder, item: VehicleListItem) {
        if (searchKey.isEmpty()) {
            holder.setText(R.id.tvModelName, VehicleTextFormatter.formatModelName(item.modelName))
        } else {
            // Collects matches in a fixed order, each prefixed by "、": names of non-owner drivers,
            // then their nicknames, then phones of every driver, the owner included.
            val stringBuilder = StringBuilder()
            val drivers = item.drivers
            // With no drivers, the line falls back to the formatted model name, as it does without
            // a search key.
            if (drivers.isEmpty()) {
                holder.setText(R.id.tvModelName, VehicleTextFormatter.formatModelName(item.modelName))
                return
            }

            for (driver in drivers) {
                if (driver.isSyr == 0
                        && driver.name.isNotEmpty()
                        && driver.name.contains(searchKey)) {
                    stringBuilder.append("、").append(driver.name)
                }
            }

            for (driver in drivers) {
                if (driver.isSyr == 0
                        && driver.nickName.isNotEmpty()
                        && driver.nickName.contains(searchKey)) {
                    stringBuilder.append("、").append(driver.nickName)
                }
            }

            for (driver in drivers) {
                if (driver.phone.isNotEmpty() && driver.phone.contains(searchKey)) {
                    stringBuilder.append("、").append(driver.phone)
                }
            }

            val modelName: CharSequence = when {
                // When nothing matched, the formatted model name is shown with no highlighting.
                stringBuilder.isEmpty() -> VehicleTextFormatter.formatModelName(item.modelName)
                else -> {
                    // Only the leading "、" is removed: "、Li、138" becomes "Li、138".
                    val searchResult = stringBuilder.replace(0, 1, "").toString()
                    // Uses a gray base here, unlike the black base of the plate and owner lines.
                    highlightKeyword(searchResult, greenColor, grayColor)
                }
            }

            holder.setText(R.id.tvModelName, modelName)
        }
    }

    /**
     * @param text 源字符串
     * @param keywordColor 关键字颜色
     * @param textColor 文本颜色
     *
     * @return SpannableStringBuilder
     */
    private fun highlightKeyword(text: String, keywordColor: Int, textColor: Int): SpannableStringBuilder {
        val spanUtils = SpanUtils()
        var offset = 0
        var index: Int
        // Matching ignores case, but each run is cut from text, so the original case is kept. For
        // text "ab12AB" with key "ab", the runs are "", "ab", "12", "AB", and the two matches take
        // keywordColor.
        index = text.indexOf(searchKey, offset, true)

        // Callers reach this only with a non-empty searchKey.
        while (index != -1) {

            // The run before each match takes textColor and may be empty.
            val mainStr = text.substring(offset, index)
            spanUtils.append(mainStr).setForegroundColor(textColor)

            // Jumping past the whole match keeps matches from overlapping: for "aaa" with key
            // "aa", one match is colored and the last "a" takes textColor.
            offset = index + searchKey.length

            val keyWord = text.substring(index, offset)
            spanUtils.append(keyWord).setForegroundColor(keywordColor)

            index = text.indexOf(searchKey, offset, true)
        }

        // Text after the last match takes textColor. Nothing is added when the text ends with a
        // match.
        if (offset < text.length) {
            val lastStr = text.substring(offset, text.length)
            spanUtils.append(lastStr).setForegroundColor(textColor)
        }

        // create returns the builder holding all the appended runs with their colors.
        return spanUtils.create()
    }
}
