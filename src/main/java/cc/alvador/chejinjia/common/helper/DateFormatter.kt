package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.util.DateUtils
import org.joda.time.DateTime

object DateFormatter{

    fun parseDate(time:String):Long{
        // Strings longer than 10 characters are parsed with a time part. A 10-character value is
        // parsed as date only.
        return if(time.length > 10){
            DateUtils.parseTimestamp(time,"yyyy-MM-dd HH:mm:ss")
        }else{
            DateUtils.parseTimestamp(time,"yyyy-MM-dd")
        }
    }

    fun formatDate(time:String, pattern:String = ""):String{
        val timestamp = parseDate(time)
        return formatTimestamp(timestamp,pattern)
    }

    /**
     * A value with fewer than 13 digits is treated as seconds. For example, a 10-digit value is
     * multiplied by 1000, and a 13-digit value is used as is. An empty pattern selects the
     * relative format.
     */
    fun formatTimestamp(l: Long, pattern:String = ""): String {

        val now = System.currentTimeMillis()

        // 秒级时间戳转换为毫秒
        val current = if (l.toString().length < 13) l * 1000 else l
        val retStr: String = if (pattern.isNotEmpty()) {
            DateUtils.formatTimestamp(current, pattern)
        }else{
            val now1 = DateTime(now) // 当前时间
            val date2 = DateTime(current)  // 传入时间
            val diff = now - current // 毫秒数差
            // This is seconds, not days. Anything under 300 seconds, including future times with a
            // negative difference, shows "现在".
            val days = diff / 1000L

            if (days < 5 * 60)
                "现在"
            else if (now1.year == date2.year) {//同年
                if (now1.monthOfYear == date2.monthOfYear && now1.dayOfYear == date2.dayOfYear) {
                    //同日
                    DateUtils.formatTimestamp(current, "HH:mm")
                } else {

                    val minusDate = now1.minusDays(1)
                    if (minusDate.monthOfYear == date2.monthOfYear && minusDate.dayOfYear == date2.dayOfYear) {
                        //昨天
                        "昨日 " + DateUtils.formatTimestamp(current, "HH:mm")
                    } else {
                        DateUtils.formatTimestamp(current, "MM-dd HH:mm")
                    }
                }
            } else {
                DateUtils.formatTimestamp(current, "yyyy-MM-dd HH:mm")
            }
        }

        return retStr
    }
}
