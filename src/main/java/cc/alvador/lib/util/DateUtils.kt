/*
 * Converts between epoch-millisecond timestamps and formatted text, and moves a timestamp to the
 * first or last millisecond of its calendar day. Every method resolves its timezone ID through
 * TimeZone.getTimeZone, defaulting to "GMT+8".
 */
package cc.alvador.lib.util

import android.annotation.SuppressLint
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object DateUtils {
    fun formatTimestamp(timestamp: Long, pattern: String = "yyyy-MM-dd HH:mm:ss", timezone: String = "GMT+8"): String {
       return DateTime(timestamp, DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone))).toString(pattern)
    }

    /**
     * A new SimpleDateFormat is built on each call, and parse throws a ParseException when the
     * text does not fit the pattern.
     */
    fun parseTimestamp(time: String, pattern: String = "yyyy-MM-dd HH:mm:ss", timezone: String = "GMT+8"): Long {
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat(pattern)
        dateFormat.timeZone = TimeZone.getTimeZone(timezone)
        val date = dateFormat.parse(time)
        return date.time
    }

    /**
     * Only the time fields are zeroed, so 15:30:12.345 in the given zone becomes 00:00:00.000 of
     * that same local day.
     */
    fun startOfDay(timestamp: Long, timezone: String = "GMT+8"): Long {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone)).apply {
            timeInMillis = timestamp
            this.set(Calendar.HOUR_OF_DAY, 0)
            this.set(Calendar.MINUTE, 0)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * Sets 23:59:59.999, so the result minus startOfDay is 86399999 on a day without a clock
     * shift.
     */
    fun endOfDay(timestamp: Long, timezone: String = "GMT+8"): Long {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone)).apply {
            timeInMillis = timestamp
            this.set(Calendar.HOUR_OF_DAY, 23)
            this.set(Calendar.MINUTE, 59)
            this.set(Calendar.SECOND, 59)
            this.set(Calendar.MILLISECOND, 999)
        }.timeInMillis
    }
}
