/*
 * Drives the business lead list, its statistics page, the camera arrivals list, its reception
 * dialog and IHomeService against the shared stub server's store. Each test seeds the store,
 * starts a page through the router with start(), then waits on the main looper until the adapter
 * data reflects the server. The store is read and written under synchronized(store), since the
 * stub server may touch the same lists from another thread. setUp signs in and empties the saved
 * follow list, so no filter left by an earlier test narrows the leads.
 */
package cc.alvador.chejinjia.home

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.h5.RecordingWebView
import cc.alvador.chejinjia.home.business.BusinessActivity
import cc.alvador.chejinjia.home.business.BusinessAdapter
import cc.alvador.chejinjia.home.business.BusinessFollowAdapter
import cc.alvador.chejinjia.home.business.BusinessStatisticsActivity
import cc.alvador.chejinjia.home.camera.CameraActivity
import cc.alvador.chejinjia.home.camera.CameraAdapter
import cc.alvador.chejinjia.home.camera.ReceptionVehicleDialog
import cc.alvador.chejinjia.home.reception.BusinessInfo
import cc.alvador.chejinjia.home.store.BusinessFollowStore
import cc.alvador.chejinjia.search.latestToast
import cc.alvador.chejinjia.vehicle.FakeRecordService
import cc.alvador.chejinjia.vehicle.addVehicle
import cc.alvador.chejinjia.vehicle.clickRow
import cc.alvador.chejinjia.vehicle.row
import cc.alvador.chejinjia.vehicle.signIn
import cc.alvador.chejinjia.vehicle.start
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.GsonUtils
import com.alibaba.android.arouter.core.TestProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import stubserver.SharedServer
import stubserver.startOfToday
import java.time.Duration
import android.webkit.WebView as SystemWebView

/** J14 business leads, J15 their statistics, J16 camera arrivals, J17 the reception dialog, J19 the home service. */
@RunWith(AppTestRunner::class)
class BusinessCameraTest {
    private val server = SharedServer.server
    private val store = server.store

    @Before
    fun setUp() {
        signIn()
        BusinessFollowStore.saveFollowList(emptyList())
    }

    /**
     * The live adapter data of the lead list.
     */
    private fun leads(page: Activity) = (page.findViewById<RecyclerView>(R.id.rvList).adapter as BusinessAdapter).data

    /** The list row of [hphm]'s lead: the header comes first. */
    private fun leadRow(page: Activity, hphm: String) =
            row(page.findViewById(R.id.rvList), leads(page).indexOfFirst { it.hphm == hphm } + 1)

    /**
     * Reads under the store lock. Throws if no lead has that plate.
     */
    private fun lead(hphm: String) = synchronized(store) { store.leads.first { it.hphm == hphm } }

    @Test
    fun leadsBucketByDayAndASignInChangesTheLead() {
        // Fresh plates, so leads that other tests added to the shared server are never matched.
        val (today, yesterday, older) = listOf(newPlate(), newPlate(), newPlate())
        server.addLead("川", today, 670, "车主本周生日")
        // The WZ value is what the record service later receives for this lead.
        server.addLead("川", yesterday, 610, "有1条未处理违章", "WZ$yesterday")
        server.addLead("川", older, 610, "有3条未处理违章")
        synchronized(store) {
            // One second before today's midnight falls in yesterday's bucket. A day and a second
            // earlier falls in the 2-day bucket.
            lead(yesterday).time = startOfToday() - 1000
            lead(older).time = startOfToday() - 86400000L - 1000
        }
        val page = start(RouteBuilder("/home/business"), BusinessActivity::class.java)
        awaitMain { leads(page).any { it.hphm == older } }
        // Dropping empty labels leaves exactly one label per day bucket.
        assertEquals(listOf("今日", "昨日", "2天前"), leads(page).map { it.businessDateCategary }.filter { it.isNotEmpty() })
        assertEquals(listOf("昨日", "2天前"), listOf(yesterday, older).map { p -> leads(page).first { it.hphm == p }.businessDateCategary })

        // A tap on flRight signs in, and the wait covers both the server flag and the row text. A
        // second tap signs out.
        leadRow(page, today).findViewById<View>(R.id.flRight).performClick()
        awaitMain { lead(today).signed == 1 && leadRow(page, today).findViewById<TextView>(R.id.tvSign).text == "取消签到" }
        leadRow(page, today).findViewById<View>(R.id.flRight).performClick()
        awaitMain { lead(today).signed == 0 }

        // a birthday lead opens its H5 page through IHomeService
        leadRow(page, today).findViewById<View>(R.id.clContent).performClick()
        // The birthday lead's intent carries the birthday page URL and h5Data holding sf and hphm.
        val h5 = shadowOf(page).nextStartedActivity
        assertEquals(server.webBaseUrl + "birthdayBusiness/", h5.getStringExtra("indexUrl"))
        assertEquals("川$today", GsonUtils.fromJson(h5.getStringExtra("h5Data"), Map::class.java)!!.let { "${it["sf"]}${it["hphm"]}" })
        // a violation lead opens its record through IRecordService (not in this build: a stand-in)
        val records = FakeRecordService()
        // put returns the previously registered provider, and finally restores it even when the
        // assertion fails.
        val own = TestProviders.put(IRecordService::class.java, records, "/test/record")
        try {
            leadRow(page, yesterday).findViewById<View>(R.id.clContent).performClick()
            // The call carries the business number and the WZ value given to addLead.
            assertEquals(listOf("detail 610 WZ$yesterday"), records.calls)
        } finally {
            TestProviders.restore(IRecordService::class.java, own)
        }
    }

    @Test
    fun theFollowFilterNarrowsTheLeadsAndIsKept() {
        val page = start(RouteBuilder("/home/business"), BusinessActivity::class.java)
        awaitMain { leads(page).isNotEmpty() }
        // llTitle opens the follow panel. Picking 610 and confirming reloads the list with only
        // those leads.
        page.findViewById<View>(R.id.llTitle).performClick()
        val panel = page.findViewById<RecyclerView>(R.id.recyBusinessFollow)
        clickRow(panel, (panel.adapter as BusinessFollowAdapter).data.indexOfFirst { it.businessNumber == 610 })
        page.findViewById<View>(R.id.btnConfirm).performClick()
        awaitMain { leads(page).isNotEmpty() && leads(page).all { it.business_number == 610 } }
        // The choice is saved asynchronously, hence the separate wait.
        awaitMain { BusinessFollowStore.getFollowList().any { it.businessNumber == 610 && it.isFollow } }

        // A new page starts from the saved follow list: filtered leads, the follow title, and the
        // store's count of 610 leads.
        val again = start(RouteBuilder("/home/business"), BusinessActivity::class.java)
        awaitMain { leads(again).isNotEmpty() }
        assertTrue(leads(again).all { it.business_number == 610 })
        assertEquals("关注商机", text(again, R.id.tvBusinessTitle))
        assertEquals(synchronized(store) { store.leads.count { it.businessNumber == 610 } }.toString(), text(again, R.id.tvFollowBusinessCount))
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun statisticsPushesTheChosenFollowTypesToThePage() {
        // Listed as -1, 320, 610 with only 610 followed. Given this order, index 1 clicked below
        // is 320.
        val follow = listOf(-1, 320, 610).map { n -> BusinessInfo().apply { businessNumber = n; isFollow = n == 610 } }
        val page = start(RouteBuilder("/home/businessStatistics").withString("follow", GsonUtils.toJson(follow)), BusinessStatisticsActivity::class.java)
        val status = page.findViewById<android.view.ViewGroup>(R.id.layoutStatusView)
        val web = (status.getChildAt(status.childCount - 1) as com.tencent.smtt.sdk.WebView).view as SystemWebView
        // The payload of each recorded call whose URL names alvadorNecheStatisticsBusinessNumber.
        val pushed = { Shadow.extract<RecordingWebView>(web).loaded.filter { "alvadorNecheStatisticsBusinessNumber" in it }.map { it.substringAfter("', ").removeSuffix(")") } }
        // Before the load ends only the page URL is loaded. The followed numbers are pushed after
        // it.
        assertEquals(listOf(server.webBaseUrl + "BusinessStatistics/"), Shadow.extract<RecordingWebView>(web).loaded)
        shadowOf(web).webViewClient.onPageFinished(web, server.webBaseUrl + "BusinessStatistics/")
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(listOf("[610]"), pushed())

        page.findViewById<View>(R.id.llTitle).performClick()
        clickRow(page.findViewById(R.id.recyBusinessFollow), 1)
        page.findViewById<View>(R.id.btnConfirm).performClick()
        // Confirming with 320 also picked pushes a second call with both numbers in list order.
        assertEquals(listOf("[610]", "[320,610]"), pushed())
    }

    private fun arrivals(page: Activity) = (page.findViewById<RecyclerView>(R.id.rvList).adapter as CameraAdapter).data

    /**
     * The dialog's view, or null while no ReceptionVehicleDialog is attached.
     */
    private fun dialog(page: CameraActivity) = page.supportFragmentManager.fragments.filterIsInstance<ReceptionVehicleDialog>().firstOrNull()?.view

    /** Opens the camera page on a new arrival of [hphm] and taps its row; returns the page, once the reception dialog shows, and the arrival. */
    private fun openArrival(hphm: String): Pair<CameraActivity, Int> {
        // The id the server assigned to the new arrival.
        val id = server.addCameraArrival("川", hphm)
        val page = start(RouteBuilder("/home/camera"), CameraActivity::class.java)
        awaitMain { arrivals(page).any { it.id == id } }
        clickRow(page.findViewById(R.id.rvList), arrivals(page).indexOfFirst { it.id == id } + 1)
        awaitMain { dialog(page) != null }
        return page to id
    }

    @Test
    fun arrivalsListAndTheReceptionDialogReceivesACar() {
        val hphm = newPlate()
        addVehicle(hphm)
        val (page, id) = openArrival(hphm)
        // The header count equals the store's arrivals since today's midnight.
        assertEquals(synchronized(store) { store.arrivals.count { it.time >= startOfToday() } }.toString(), text(page, R.id.tvVehicleEnterCount))
        val rv = page.findViewById<RecyclerView>(R.id.rvList)
        val position = arrivals(page).indexOfFirst { it.id == id } + 1
        assertEquals("川$hphm", dialog(page)!!.findViewById<TextView>(R.id.tvPlateNumber).text.toString())
        // Receiving sets receivedBy to 1001 on the server, toasts success and opens the vehicle
        // index. The row then shows the receiver's name.
        dialog(page)!!.findViewById<View>(R.id.tvReceptionInfoReceptionVehicle).performClick()
        awaitMain { synchronized(store) { store.arrivals.first { it.id == id }.receivedBy } == "1001" && ShadowToast.getLatestToast() != null }
        assertEquals("接车成功", latestToast())
        assertEquals("cc.alvador.chejinjia.vehicle.index.VehicleIndexActivity", shadowOf(page).nextStartedActivity.component!!.className)
        awaitMain { row(rv, position).findViewById<TextView>(R.id.tvReceiveStatus).text == "王明" }
        (page.findViewById<View>(R.id.tvVehicleEnterCount).parent.parent as View).performClick()
        assertEquals(server.webBaseUrl + "incomingStatistics/", shadowOf(page).nextStartedActivity.getStringExtra("indexUrl"))
    }

    @Test
    fun aCarAColleagueReceivedMeanwhileShowsWhoReceivedIt() {
        val hphm = newPlate()
        addVehicle(hphm)
        val (page, id) = openArrival(hphm)
        // Another user takes the car on the server between opening the dialog and tapping receive.
        synchronized(store) { store.arrivals.first { it.id == id }.receivedBy = "1002" }
        dialog(page)!!.findViewById<View>(R.id.tvReceptionInfoReceptionVehicle).performClick()
        // The dialog then names who received the car and keeps its info section visible.
        awaitMain { dialog(page)!!.findViewById<TextView>(R.id.tvReceptionVehiclePerson).text == "李娜" }
        assertEquals("该车辆已被李娜接待", latestToast())
        assertEquals(View.VISIBLE, dialog(page)!!.findViewById<View>(R.id.clReceptionVehicleInfo).visibility)
    }

    @Test
    fun anUnknownCarsDialogAddsTheCustomerAndLooksItsDataUp() {
        val hphm = newPlate()
        val (page, id) = openArrival(hphm)
        // No vehicle was added for this plate, so the receive action is hidden.
        assertEquals(View.GONE, dialog(page)!!.findViewById<View>(R.id.tvReceptionInfoReceptionVehicle).visibility)

        dialog(page)!!.findViewById<View>(R.id.tvReceptionInfoAddVehicle).performClick()
        val improve = shadowOf(page).nextStartedActivity
        assertEquals("cc.alvador.chejinjia.search.improve.ImproveCustomerInfoActivity", improve.component!!.className)
        // The improve screen gets the arrival id and the plate as extras.
        assertEquals(id to hphm, improve.getIntExtra("cameraRecordId", 0) to improve.getStringExtra("hphm"))

        dialog(page)!!.findViewById<View>(R.id.llUpdateVehicleInfo).performClick()
        awaitMain {
            // Each round moves the looper on by 100 ms, so delayed UI updates run before the title
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            dialog(page)!!.findViewById<TextView>(R.id.tvUpdateResultTile).text == "未查询到车辆信息"
        }
    }

    @Test
    fun homeServiceReceivesACarAndAShopWithoutCameraGetsTheCameraPage() {
        val id = server.addCameraArrival("川", newPlate())
        var message = ""
        // The message confirms receiving, and the store shows user 1001 as receiver.
        RouteService.getService(IHomeService::class.java)!!.getReceptionVehicleRequest(id).execute(object : MessageCallback() {
            override fun onMessage(msg: String) { message = msg }
        })
        awaitMain { message == "接车成功" }
        assertEquals("1001", synchronized(store) { store.arrivals.first { it.id == id }.receivedBy })

        // With the camera turned off, the camera page opens the server's camera H5 page instead.
        // finally turns the camera back on for the other tests that share the server.
        server.setCameraEnabled(false)
        try {
            val page = start(RouteBuilder("/home/camera"), CameraActivity::class.java)
            awaitMain(5000) { shadowOf(page).peekNextStartedActivity() != null }
            assertEquals(server.webBaseUrl + "camera", shadowOf(page).nextStartedActivity.getStringExtra("indexUrl"))
        } finally {
            server.setCameraEnabled(true)
        }
    }
}
