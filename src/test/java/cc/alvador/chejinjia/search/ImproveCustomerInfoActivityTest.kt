/*
 * Drives ImproveCustomerInfoActivity end to end against the shared server, with
 * SearchTestHost.start before each test and stop after it. open() launches the screen through the
 * search route from a bare host activity, builds the activity from the recorded intent and waits
 * for the vehicle group to show. submit() fills owner, phone and mileage and taps add.
 * awaitVehicleIndex() checks that a successful save moved on to the vehicle index with RESULT_OK.
 * Tests then check the server's store, read inside synchronized(store), or the result code passed
 * back.
 */
package cc.alvador.chejinjia.search

import android.app.Activity
import android.view.View
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.search.api.VehicleApi
import cc.alvador.chejinjia.search.improve.ImproveCustomerInfoActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.route.RouteService
import kotlinx.android.synthetic.main.activity_improve_customer_info.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer

@RunWith(AppTestRunner::class)
class ImproveCustomerInfoActivityTest {
    /**
     * The server's data, read by the assertions after each save.
     */
    private val store = SharedServer.server.store

    @After
    fun tearDown() = SearchTestHost.stop()

    @Before
    fun setUp() = SearchTestHost.start()

    /** Opens the screen the way the reception dialog does, through ISearchService.toImproveCustomerInfo. */
    private fun open(sf: String, hphm: String, cameraRecordId: Int = 0): ImproveCustomerInfoActivity {
        // A plain activity is enough as host: the route only needs something to start the screen
        // from, and Robolectric records that start instead of running it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Request code 1002 is the one the search dialog uses when it opens this screen, as
        // SearchVehicleDialogTest checks.
        RouteService.getService(ISearchService::class.java)!!.toImproveCustomerInfo(sf, hphm, "", "", cameraRecordId).navigateForResult(host, 1002)
        // Building from the recorded intent gives the screen the same extras the route put in.
        val screen = Robolectric.buildActivity(ImproveCustomerInfoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Waiting on the vehicle group's visibility lets the screen finish its initial loading
        // before the fields are filled.
        awaitMain { screen.flVehicleGroup.visibility == View.VISIBLE }
        return screen
    }

    private fun submit(screen: ImproveCustomerInfoActivity, name: String, phone: String, mile: String) {
        screen.etVehicleOwner.setText(name)
        screen.etPhone.setText(phone)
        screen.etMileage.setText(mile)
        screen.tvAddVehicle.performClick()
    }

    private fun awaitVehicleIndex(screen: ImproveCustomerInfoActivity) {
        // Peeking leaves the start in the queue, so the next line can consume and check it.
        awaitMain { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(VehicleIndexStandIn::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun addsTheCustomerTheServerThenLists() {
        val screen = open("川", "B88888")
        assertEquals("川B88888", screen.tvPlateNumber.text.toString())
        submit(screen, "刘洋", "13712345678", "42000")
        awaitVehicleIndex(screen)
        var listed: JSONObject? = null
        // Reads the vehicle back through the app's own list request, searching by plate, and keeps
        // the first entry of resp.data.
        NetworkManager.get("vehicles").addParam("search", "B88888").execute(object : StringCallback() {
            override fun onSuccess(result: String?) {
                listed = JSONObject(result).getJSONObject("resp").getJSONArray("data").getJSONObject(0)
            }
        })
        awaitMain { listed != null }
        assertEquals("B88888", listed!!.getString("hphm"))
        val owner = listed!!.getJSONArray("drivers").getJSONObject(0)
        assertEquals("刘洋", owner.getString("name"))
        assertEquals("13712345678", owner.getString("phone"))
        // Mileage is stored as the string typed in, so "42000" comes back as text.
        assertEquals("42000", synchronized(store) { store.vehicles.first { it.hphm == "B88888" }.mile })
    }

    @Test
    fun completesTheVehicleFileTheSearchMade() {
        var made = false
        // Searching the plate first makes the server create a vehicle file for D30001 before the
        // screen opens.
        VehicleApi.fetchVehicle("川", "D30001").execute(object : StringCallback() {
            override fun onSuccess(result: String?) { made = true }
        })
        awaitMain { made }
        val screen = open("川", "D30001")
        submit(screen, "王芳", "13612340000", "")
        awaitVehicleIndex(screen)
        // single() shows that the save completed the existing file rather than adding a second one
        // for the plate.
        val file = synchronized(store) { store.vehicles.single { it.hphm == "D30001" } }
        assertEquals("13612340000", file.drivers.single().phone)
    }

    @Test
    fun refusesAMalformedPhoneOrANonChineseName() {
        val screen = open("川", "C20001")
        // Three refusals in turn: a Latin name, a ten-digit phone, then eleven digits starting
        // with 2.
        submit(screen, "Tom", "13712345678", "")
        assertEquals("车主姓名仅支持中文", latestToast())
        Thread.sleep(1100) // taps again after the button's one-second throttle
        submit(screen, "陈静", "1371234567", "")
        assertEquals("手机号应为11位", latestToast())
        Thread.sleep(1100)
        submit(screen, "陈静", "23712345678", "")
        assertEquals("手机号格式有误", latestToast())
        // Gives any request the submits might have sent time to land before checking that no
        // vehicle was stored.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(synchronized(store) { store.vehicles.any { it.hphm == "C20001" } })
    }

    @Test
    fun bindsTheCameraRecordAndPassesItsCodeBack() {
        // addCameraArrival returns the record's id, which is passed as cameraRecordId so the save
        // also receives the record.
        val mine = SharedServer.server.addCameraArrival("川", "A66Q77")
        val screen = open("川", "A66Q77", mine)
        // Empty owner, phone and mileage pass the checks in this flow.
        submit(screen, "", "", "")
        awaitVehicleIndex(screen)
        // The record is expected to be received by user 1001.
        assertEquals("1001", synchronized(store) { store.arrivals.first { it.id == mine }.receivedBy })
        assertEquals(1000, shadowOf(screen).resultIntent.getIntExtra("code", 0))

        // a record another user already received: the vehicle exists (1425) and the reception answers 1426
        val taken = synchronized(store) { store.arrivals.first { it.hphm == "A12345" && it.receivedBy == "1002" }.id }
        val again = open("川", "A12345", taken)
        submit(again, "", "", "")
        awaitVehicleIndex(again)
        assertEquals(1426, shadowOf(again).resultIntent.getIntExtra("code", 0))

        // the add fails: no record upload follows, and the loading dialog closes
        val refused = open("川", "Q1", mine)
        // Registered before the tap, so the loading dialog's detach is not missed.
        val closed = loadingClosed(refused)
        submit(refused, "", "", "")
        awaitMain(done = closed)
    }
}
