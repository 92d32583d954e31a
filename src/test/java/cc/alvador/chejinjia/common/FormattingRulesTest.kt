/*
 * Checks DateFormatter's relative timestamps and formatDate, and InputValidator's plate and phone
 * rules, under Robolectric. The date cases are built from the current time. Cases that could cross
 * midnight or a year boundary are guarded by if statements, so the test passes at any hour of the
 * year without checking them then. Each refused plate is paired with the text of the custom toast
 * it raises.
 */
package cc.alvador.chejinjia.common

import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.helper.InputValidator
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Before
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FormattingRulesTest {

    @Before
    fun deviceInChina() {
        // DateUtils formats in GMT+8; the shops' devices are in that zone too
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT+8")))
    }

    @Test
    fun relativeTimes() {
        val now = DateTime.now()
        // A timestamp two minutes old formats as the "now" text.
        assertEquals("现在", DateFormatter.formatTimestamp(now.minusMinutes(2).millis))
        // One minute past today's midnight. It is only checked when that moment is more than ten
        // minutes back, so early in the day it does not fall inside the "now" window.
        val earlier = now.withTimeAtStartOfDay().plusMinutes(1)
        if (now.minusMinutes(10).isAfter(earlier)) {
            assertEquals(earlier.toString("HH:mm"), DateFormatter.formatTimestamp(earlier.millis))
        }
        // Yesterday at 09:05 is given in seconds here, while the other cases pass millis. Both
        // must format the same way.
        val yesterday = now.minusDays(1).withHourOfDay(9).withMinuteOfHour(5)
        // Skipped on 1 January, when yesterday belongs to the previous year.
        if (yesterday.year == now.year) {
            assertEquals("昨日 09:05", DateFormatter.formatTimestamp(yesterday.millis / 1000))
        }
        // 4 March 08:00 of the previous year gets the full date and time.
        val lastYear = now.minusYears(1).withMonthOfYear(3).withDayOfMonth(4).withHourOfDay(8).withMinuteOfHour(0)
        assertEquals(lastYear.toString("yyyy-MM-dd HH:mm"), DateFormatter.formatTimestamp(lastYear.millis))
        assertEquals("2020/01/02", DateFormatter.formatDate("2020-01-02", "yyyy/MM/dd"))
    }

    @Test
    fun sameYearOtherDayShowsMonthAndDay() {
        val now = DateTime.now()
        // On day 4 of the year, three days back is day 1. In the first three days the case moves
        // forward instead, so the day stays in the current year without being today or yesterday.
        val day = if (now.dayOfYear > 3) now.minusDays(3) else now.plusDays(3)
        assertEquals(day.toString("MM-dd HH:mm"), DateFormatter.formatTimestamp(day.millis))
    }

    @Test
    fun plateAndPhoneRules() {
        // Assigned before any validator runs, since refused plates raise toasts.
        cc.alvador.lib.util.AppUtil.context = org.robolectric.RuntimeEnvironment.getApplication()
        // Each check reads only the latest toast, so every refused plate is asserted right after
        // its own validation.
        val refused = mapOf("" to "请输入车牌号", "A123" to "车牌号为6位或7位", "123456" to "车牌号不能都为数字",
                "ABCDEF" to "车牌号不能都为字母", "ABCD12" to "车牌号错误，请重新输入")
        refused.forEach { (plate, message) ->
            assertEquals(plate, false, InputValidator.validatePlateNumber(plate))
            assertEquals(message, latestCustomToast())
        }
        assertEquals(true, InputValidator.validatePlateNumber("A12345"))
        // Ten digits and a leading 2 are refused. An 11-digit number starting with 13 passes.
        assertEquals(false, InputValidator.validatePhone("1380013800"))
        assertEquals(false, InputValidator.validatePhone("23800138000"))
        assertEquals(true, InputValidator.validatePhone("13800138000"))
    }

    /**
     * Reads tvToast inside the custom view of the latest toast. It throws if no toast was shown.
     */
    private fun latestCustomToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(cc.alvador.lib.R.id.tvToast).text.toString()
}
