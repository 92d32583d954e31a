/*
 * Robolectric tests of the home tab and the notice list, run against the shared stub server. Each
 * test signs in and empties the home data holder. It then hosts the home route service's tab
 * fragment in a bare FragmentActivity and polls the main thread with awaitMain until the views
 * match figures read from the server's store under its lock. The first test checks the tile
 * counts, a refresh that puts a fresh arrival on top, the unread dots and where rows and tiles
 * lead. The second swaps the homePage route for a failing one and restores it afterwards. The
 * third pages the notices and marks one read.
 */
package cc.alvador.chejinjia.home

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.home.business.BusinessActivity
import cc.alvador.chejinjia.home.camera.CameraActivity
import cc.alvador.chejinjia.home.notice.NoticeActivity
import cc.alvador.chejinjia.home.notice.NoticeAdapter
import cc.alvador.chejinjia.vehicle.clickRow
import cc.alvador.chejinjia.vehicle.row
import cc.alvador.chejinjia.vehicle.signIn
import cc.alvador.chejinjia.vehicle.start
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer
import stubserver.startOfToday

/** A plate no other test uses. */
fun newPlate() = "H" + (System.nanoTime() / 1000 % 100000).toString().padStart(5, '0')

/**
 * Reads a view's text as a String. It throws if no TextView has that id, so it suits only views
 * the screen is known to contain.
 */
fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

/** J13 the home tab, J18 notices. */
@RunWith(AppTestRunner::class)
class HomeTest {
    // The store is the server's live state, and requests can change it while a test runs, so the
    // reads below take its monitor to get a consistent snapshot.
    private val server = SharedServer.server
    private val store = server.store

    @Before
    fun setUp() {
        // Resetting the holder drops any feed or counts cached by an earlier test, which could
        // otherwise satisfy the awaitMain conditions before this tab has synced.
        signIn()
        HomeDataHolder.getInstance().reset()
    }

    // Gives the home tab a host of its own. The `!!` fails the test at once if no IHomeService is
    // registered.
    private fun homeTab(): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = RouteService.getService(IHomeService::class.java)!!.getHomeView(host)
        // Setting the hint before the commit makes the fragment count as visible to the user when
        // its lifecycle runs.
        tab.userVisibleHint = true
        // commitNow runs the transaction synchronously, so the tab's views are in the host by the
        // time this returns and findViewById can reach them.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return host
    }

    // The cast throws if the list is backed by any adapter other than HomeAdapter.
    private fun feed(host: Activity) = (host.findViewById<RecyclerView>(R.id.rvList).adapter as HomeAdapter).data

    // Counts arrivals at or after the start of today and returns the count as text, so it compares
    // directly with the camera tile. For example, five arrivals of which two fall today give "2".
    private fun todayArrivals() = synchronized(store) { store.arrivals.count { it.time >= startOfToday() } }.toString()

    @Test
    fun homeTabShowsTheServersCountsAndFeedThenANewArrival() {
        val host = homeTab()
        // Waits for both the feed and the camera count, since either could be shown before the
        // other is filled.
        awaitMain { feed(host).isNotEmpty() && text(host, R.id.tvCameraCount) == todayArrivals() }
        assertEquals(synchronized(store) { store.leads.size }.toString(), text(host, R.id.tvBusinessCount))
        assertEquals(synchronized(store) { store.quotes.size }.toString(), text(host, R.id.tvQuoteCount))

        // A fresh plate makes sure the row found at the top can only come from this arrival.
        val plate = newPlate()
        server.addCameraArrival("川", plate)
        // The refresh listener is the private field mListener. Reflection calls its onRefresh
        // directly, as a pull gesture would, without simulating the touch.
        val swipe = host.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Passes only once the new plate heads the feed and today's count includes it.
        awaitMain { feed(host).firstOrNull()?.hphm == plate && text(host, R.id.tvCameraCount) == todayArrivals() }

        // an arrival row opens the camera list, any other row the vehicle's index; the tiles open their lists
        val rv = host.findViewById<RecyclerView>(R.id.rvList)
        // the first sync shows everything read, a later one marks what is new
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.redCircle).visibility)
        // Row 1 dates from the first sync, so its dot is hidden. Row 0 arrived on the refresh and
        // shows its dot.
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.redCircle).visibility)
        clickRow(rv, 0)
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.redCircle).visibility)
        assertEquals(CameraActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        Thread.sleep(1100)  // a row may reuse the holder just tapped, whose clicks are throttled for a second
        // This plate's row is not an arrival, so tapping it goes to the vehicle index rather than
        // the camera list.
        clickRow(rv, feed(host).indexOfFirst { it.hphm == "A66Q77" })
        assertEquals("cc.alvador.chejinjia.vehicle.index.VehicleIndexActivity", shadowOf(host).nextStartedActivity.component!!.className)
        host.findViewById<View>(R.id.llBusinessCount).performClick()
        assertEquals(BusinessActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedSyncShowsItsMessage() {
        // The original route is kept so that the finally block can put it back; later tests share
        // this server.
        val own = store.routes.getValue("GET homePage")
        store.routes["GET homePage"] = stubserver.Route(true) { stubserver.fail(1500, "首页同步失败") }
        try {
            val host = homeTab()
            // The safe calls keep the wait polling while the error view is not yet in the
            // hierarchy, instead of throwing.
            awaitMain { host.findViewById<TextView>(R.id.tvErrorDesc)?.text?.toString() == "首页同步失败" }
        } finally {
            store.routes["GET homePage"] = own
        }
    }

    @Test
    fun noticesPageAndATapMarksOneRead() {
        // Eleven notices are one more than a page of ten, so a second page exists. The returned
        // ids mark which notices this test added.
        val mine = (1..11).map { server.addNotice("门店通知$it", "<p>第${it}条</p>\n\n") }.toSet()
        // The total also includes notices left by other tests, so the second page's expected size
        // depends on it.
        val total = synchronized(store) { store.notices.size }
        val page = start(RouteBuilder("/home/notice"), NoticeActivity::class.java)
        val rv = page.findViewById<RecyclerView>(R.id.rvList)
        val adapter = rv.adapter as NoticeAdapter
        awaitMain { adapter.data.size == 10 }
        // The first page holds only notices added just now, not older ones.
        assertTrue(adapter.data.all { it.id in mine })
        page.loadMoreData()
        // The expected size is capped at two pages. With 11 added and 4 left from earlier, the
        // total is 15 and the list expects 15; with 30 it expects 20.
        awaitMain { adapter.data.size == minOf(total, 20) }

        val first = adapter.data[0]
        // The stored content is "<p>第N条</p>" followed by blank lines. A whole-string match passes
        // only once the tags and trailing newlines are gone from the shown text.
        awaitMain { Regex("第\\d+条").matches(text(page, R.id.tvContent)) }
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.redCircle).visibility)
        clickRow(rv, 0)
        // The server records the reader under "1001" in the notice's readBy set once the tap's
        // request reaches it.
        awaitMain { synchronized(store) { "1001" in store.notices.first { it.id == first.id }.readBy } }
        awaitMain { row(rv, 0).findViewById<View>(R.id.redCircle).visibility == View.GONE }
    }
}
