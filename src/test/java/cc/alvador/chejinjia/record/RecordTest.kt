/*
 * Exercises the record screens against the shared server. Each test seeds records with
 * server.addQueryRecord or addQuote, opens a screen through the IRecordService routes, and reads
 * rows from the adapter's data and from the bound views. Pager screens go through tab(), which
 * selects a page, forces a layout so rows bind, and waits until the server's rows arrive; the deal
 * screen, which has a single list, waits on its rvList directly. A tapped row is checked by
 * openedPage, which consumes the activity start Robolectric recorded and returns the web address
 * with webBaseUrl stripped. setUp signs in before every test.
 */
package cc.alvador.chejinjia.record

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerFragment
import cc.alvador.chejinjia.h5.impl.CommonH5Activity
import cc.alvador.chejinjia.record.base.BaseRecordAdapter
import cc.alvador.chejinjia.record.deal.DealSuccessRecordActivity
import cc.alvador.chejinjia.record.model.RecordResponse.RecordItem
import cc.alvador.chejinjia.record.query.QueryRecordActivity
import cc.alvador.chejinjia.record.quote.QuoteRecordActivity
import cc.alvador.chejinjia.vehicle.clickRow
import cc.alvador.chejinjia.vehicle.row
import cc.alvador.chejinjia.vehicle.signIn
import cc.alvador.chejinjia.vehicle.start
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Record
import stubserver.SharedServer

/** J38 query records, J39 quote records, J40 deal records and J41 the record detail page. */
@RunWith(AppTestRunner::class)
class RecordTest {
    private val server = SharedServer.server
    /**
     * A getter, so each use asks RouteService again; the !! turns a missing IRecordService
     * registration into a NullPointerException at the call site.
     */
    private val service get() = RouteService.getService(IRecordService::class.java)!!

    @Before
    fun setUp() = signIn()

    /** Shows tab [index] of the pager and returns its list once the server's rows are in. */
    private fun tab(act: FragmentActivity, index: Int): RecyclerView {
        // Selecting the item makes the pager create that tab's fragment, which is then found under
        // FragmentPagerAdapter's "android:switcher:<pagerId>:<position>" tag.
        act.findViewById<ViewPager>(R.id.recordViewPager).currentItem = index
        val root = act.window.decorView
        // Measuring and laying out the decor view at 1080×1920 gives the RecyclerView a size;
        // without one it lays out no children, and row() finds no views to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Runs the fragment transactions and other work posted to the main looper, so the tab's
        // view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.recordViewPager}:$index")!!.view!!.findViewById<RecyclerView>(R.id.rvList)
        // Returns only once the tab shows at least one row, so it suits tabs that the seeded data
        // fills.
        awaitMain { data(rv).isNotEmpty() }
        return rv
    }

    private fun data(rv: RecyclerView) = (rv.adapter as BaseRecordAdapter).data

    private fun text(rv: RecyclerView, position: Int, id: Int) = row(rv, position).findViewById<TextView>(id).text.toString()

    /** Follows a row tap to the web page it opens and returns the page's address below the web base. */
    private fun openedPage(act: FragmentActivity): String {
        // nextStartedActivity removes the intent from the recorded queue, so each row tap is
        // checked once and a second call sees the next start.
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(CommonH5Activity::class.java.name, intent.component!!.className)
        // removePrefix leaves an address that does not start with webBaseUrl unchanged, so a wrong
        // host shows up in full in the failed assertion.
        return intent.getStringExtra("indexUrl")!!.removePrefix(server.webBaseUrl)
    }

    @Test
    fun queryRecordsShowEachTabPageByPageAndMineOnly() {
        // One successful record from uid 1001 that is the newest (ago 0), then eleven failed ones
        // from uid 1002 with ages 1 to 11: twelve rows for the all tab, eleven for the failed tab.
        server.addQueryRecord(Record("川", "R13Q01", 620, "OQ1", "20.00", "GZ-R13", thirdSuccess = 1, uid = "1001", ago = 0))
        for (i in 1..11) server.addQueryRecord(Record("川", "R13Q01", 610, "OF$i", "10.00", "", thirdSuccess = 0, uid = "1002", ago = i.toLong()))
        val act = start(service.toQueryRecord("川", "R13Q01"), QueryRecordActivity::class.java)

        val all = tab(act, 0)
        assertTrue(data(all).size >= 10)  // a page of 10; the list may already have asked for the next one
        // Row 0 is expected to be OQ1, the only record with ago 0.
        assertEquals("查询成功", text(all, 0, R.id.tvStatus))
        val failed = tab(act, 1)
        assertTrue(data(failed).all { it.third_success == 0 })
        // the next page keeps the tab's condition and the plate
        (act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.recordViewPager}:1") as BaseRecyclerFragment<*, *>).loadNextPage()
        // Eleven failed records fill a first page of ten plus one row on the next, so 11 shows
        // that loadNextPage fetched exactly the remainder.
        awaitMain { data(failed).size == 11 }
        assertTrue(data(failed).all { it.third_success == 0 && it.hphm == "R13Q01" })

        // Only OQ1 belongs to uid 1001, so the mine filter is expected to leave one row in the all
        // tab.
        act.findViewById<View>(R.id.rbAscriptionMine).performClick()
        awaitMain { data(all).size == 1 }
        val success = tab(act, 2)
        // single() also fails if the success tab holds more than one row after the filter.
        assertEquals("GZ-R13", data(success).single().report_number)
        clickRow(success, 0)
        // The query page is addressed by the record's report_number.
        assertEquals("guzhi/?reportId=GZ-R13", openedPage(act))
    }

    @Test
    fun quoteRecordsShowQuotedPaidAndExpiredWithSubStatus() {
        // BQ1 and BQ3 share status 10, but BQ3's age of 2 * 1440 exceeds its lifeDays of 1, so it
        // is expected only in the expired tab.
        server.addQuote(Record("川", "R13Q02", 321, "BQ1", "3280.00", status = 10, company = "平安", businessStatus = 100, commission = 35f, ago = 0))
        server.addQuote(Record("川", "R13Q02", 311, "BQ2", "300.00", status = 30, businessStatus = 40, ago = 1))
        server.addQuote(Record("川", "R13Q02", 313, "BQ3", "200.00", status = 10, lifeDays = 1, ago = 2 * 1440))
        // The third argument picks the tab shown first, which the next check reads back from the
        // pager.
        val act = start(service.toQuoteRecord("川", "R13Q02", "3"), QuoteRecordActivity::class.java)

        assertEquals(3, act.findViewById<ViewPager>(R.id.recordViewPager).currentItem)
        val expired = tab(act, 3)
        assertEquals(listOf("BQ3"), data(expired).map(RecordItem::order_sn))
        assertEquals("已过期", text(expired, 0, R.id.tvStatus))

        val paid = tab(act, 2)
        assertEquals(listOf("BQ2"), data(paid).map(RecordItem::order_sn))
        assertEquals("已通过", text(paid, 0, R.id.tvChildStatus))

        val quoted = tab(act, 1)
        assertEquals(listOf("BQ1"), data(quoted).map(RecordItem::order_sn))
        assertEquals("核保中", text(quoted, 0, R.id.tvChildStatus))
        // Company, price and commission are joined into one line; the commission is a Float, so
        // 35f prints as 35.0.
        assertEquals("平安 3280.00 元（佣金 35.0元）", text(quoted, 0, R.id.tvPrice))
        clickRow(quoted, 0)
        assertEquals("insuranceIndex/#/insuranceOrder/BQ1", openedPage(act))
    }

    @Test
    fun dealRecordsListFinishedOrdersAndOpenTheirDetail() {
        // Only BD1, with status 50, is expected in the deal list; BD2, with status 30, stays out.
        server.addQuote(Record("川", "R13Q03", 312, "BD1", "300.00", status = 50, thirdSuccess = 1, ago = 0))
        server.addQuote(Record("川", "R13Q03", 311, "BD2", "300.00", status = 30, ago = 1))
        val act = start(service.toDealSuccessRecord("川", "R13Q03"), DealSuccessRecordActivity::class.java)
        // The deal screen has no pager, so its single list is read from the activity directly.
        val rv = act.findViewById<RecyclerView>(R.id.rvList)
        awaitMain { data(rv).isNotEmpty() }
        assertEquals(listOf("BD1"), data(rv).map(RecordItem::order_sn))
        assertEquals("已成交", text(rv, 0, R.id.tvStatus))
        clickRow(rv, 0)
        assertEquals("quotationNianjianDaibanDetail/#/detail/BD1", openedPage(act))
    }

    @Test
    fun recordDetailOpensThePageOfEachBusiness() {
        // Number-to-page table for toRecordDetail: report pages take the third argument "RN" as
        // reportId, and order pages take the second argument "OS" after the path.
        val pages = mapOf(660 to "yanbao/?reportId=RN", 680 to "licensePoints/?reportId=RN", 630 to "diya/?reportId=RN",
                610 to "weizhang/?reportId=RN", 620 to "guzhi/?reportId=RN", 640 to "weiBaoReport/?reportId=RN",
                311 to "quotationNianjianDaibanDetail/#/detail/OS", 312 to "quotationNianjianDaibanDetail/#/detail/OS",
                313 to "quotationNianjianYuyueDetail/#/detail/OS", 321 to "insuranceIndex/#/insuranceOrder/OS")
        val app = RuntimeEnvironment.application as Application
        // The extra entry -1 expects only webBaseUrl, so a number outside the table still opens
        // the web page at the base address.
        for ((number, page) in pages + (-1 to "")) {
            service.toRecordDetail(number, "OS", "RN")!!.navigate(app)
            // The number is the assertion message, so a failure names the entry; the start is read
            // from the application, which launched it.
            assertEquals("$number", server.webBaseUrl + page, shadowOf(app).nextStartedActivity.getStringExtra("indexUrl"))
        }
        // With a fourth argument of 1, number 321 leads to the xiaoMaInsuranceOrder page instead
        // of insuranceOrder.
        service.toRecordDetail(321, "OS", "RN", 1)!!.navigate(app)
        assertEquals(server.webBaseUrl + "insuranceIndex/#/xiaoMaInsuranceOrder/OS", shadowOf(app).nextStartedActivity.getStringExtra("indexUrl"))
    }
}
