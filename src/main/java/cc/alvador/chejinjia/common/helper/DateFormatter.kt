/*
 * Turns date strings or epoch timestamps into display text. parseDate picks a pattern by string
 * length, and formatDate passes the result to formatTimestamp. That method applies a given
 * pattern, or with none picks a relative label by comparing with the clock.
 */
package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.util.DateUtils
import org.joda.time.DateTime

object DateFormatter{

    /**
     * Longer than 10 characters means date plus time; a 10-character yyyy-MM-dd value uses the
     * short pattern.
     */
    fun parseDate(time:String):Long{
        return if(time.length > 10){
            DateUtils.parseTimestamp(time,"yyyy-MM-dd HH:mm:ss")
        }else{
            DateUtils.parseTimestamp(time,"yyyy-MM-dd")
        }
    }

    /**
     * An empty pattern yields a relative label instead of a fixed format.
     */
    fun formatDate(time:String, pattern:String = ""):String{
        val timestamp = parseDate(time)
        return formatTimestamp(timestamp,pattern)
    }

    fun formatTimestamp(timestamp: Long, pattern:String = ""): String {

        val now = System.currentTimeMillis()

        // 秒级时间戳转换为毫秒
        val current = if (timestamp.toString().length < 13) timestamp * 1000 else timestamp
        val retStr: String = if (pattern.isNotEmpty()) {
            DateUtils.formatTimestamp(current, pattern)
        }else{
            val nowDate = DateTime(now) // 当前时间
            val date = DateTime(current)  // 传入时间
            val diff = now - current // 毫秒数差
            // Anything under 300 seconds, including future times with a negative difference, shows
            // "现在".
            val seconds = diff / 1000L

            if (seconds < 5 * 60)
                "现在"
            else if (nowDate.year == date.year) {//同年
                if (nowDate.monthOfYear == date.monthOfYear && nowDate.dayOfYear == date.dayOfYear) {
                    //同日
                    DateUtils.formatTimestamp(current, "HH:mm")
                } else {

                    // On the first day of a year, yesterday falls in the previous year, so those
                    // times get the full yyyy-MM-dd HH:mm form.
                    val minusDate = nowDate.minusDays(1)
                    if (minusDate.monthOfYear == date.monthOfYear && minusDate.dayOfYear == date.dayOfYear) {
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
