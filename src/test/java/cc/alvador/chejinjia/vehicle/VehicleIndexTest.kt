/*
 * Checks the vehicle hub and profile screens for one plate, with the product and record providers
 * swapped for fakes that the assertions read back. setUp signs in and registers the fakes with
 * TestProviders, keeping what each registration replaced. tearDown hands those back, so the
 * previous providers return after each test. Screens are reached through openHub and openProfile,
 * and the assertions compare started intents, the fakes' call lists and the store's vehicle
 * records. Tests that change a stored vehicle wait for the server with awaitMain, and the group
 * test sets the group back at its end.
 */
package cc.alvador.chejinjia.vehicle

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialog
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.vehicle.data.VehicleDataActivity
import cc.alvador.chejinjia.vehicle.enter.EnterRecordActivity
import cc.alvador.chejinjia.vehicle.index.VehicleIndexActivity
import cc.alvador.chejinjia.vehicle.index.VehicleIndexAdapter
import cc.alvador.chejinjia.vehicle.owner.VehicleOwnerAndDriverActivity
import cc.alvador.chejinjia.vehicle.reservation.ReservationActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteService
import com.alibaba.android.arouter.core.TestProviders
import com.alibaba.android.arouter.facade.model.RouteMeta
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer

/** J23 the vehicle index hub and J24 the vehicle profile, as a user reaches them. */
@RunWith(AppTestRunner::class)
class VehicleIndexTest {
    private val store = SharedServer.server.store
    /**
     * Fakes whose calls lists are compared with expected strings below.
     */
    private val products = FakeProductService()
    private val records = FakeRecordService()
    /**
     * Hold what TestProviders.put returned; tearDown hands them back to restore.
     */
    private var oldProducts: RouteMeta? = null
    private var oldRecords: RouteMeta? = null

    @Before
    fun setUp() {
        signIn()
        oldProducts = TestProviders.put(IProductService::class.java, products, "/test/product")
        oldRecords = TestProviders.put(IRecordService::class.java, records, "/test/record")
    }

    @After
    fun tearDown() {
        TestProviders.restore(IProductService::class.java, oldProducts)
        TestProviders.restore(IRecordService::class.java, oldRecords)
    }

    @Test
    fun vehicleQueryOpensTheHubWithPlateProductsAndReports() {
        val hub = openHub()
        assertEquals("川A12345", hub.findViewById<TextView>(R.id.tvPlateNumber).text.toString())
        // Nine product entries are expected for this plate.
        assertEquals(9, hub.findViewById<RecyclerView>(R.id.rvProduct).adapter!!.itemCount)
        val reports = (hub.findViewById<RecyclerView>(R.id.rvReport).adapter as VehicleIndexAdapter).data
        assertTrue(reports.any { it.content == "车险将于25天后到期" })
    }

    @Test
    fun productAndReportTapsOpenTheirPages() {
        val hub = openHub()
        clickRow(hub.findViewById(R.id.rvProduct), 0)
        // Comparing whole lists also checks that the tap made one product call and nothing else.
        assertEquals(listOf("320 川A12345 10.00 30.00"), products.calls)
        assertEquals(EnterRecordActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)

        val rvReport = hub.findViewById<RecyclerView>(R.id.rvReport)
        val report = (rvReport.adapter as VehicleIndexAdapter).data[0]
        clickRow(rvReport, 0)
        // The fake's string carries the tapped report's own type and number, so the tap passed
        // that row's data.
        assertEquals(listOf("detail ${report.type} ${report.reportNumber}"), records.calls)
        assertEquals(EnterRecordActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
        // The tap marks the row's own data object as read.
        assertEquals(1, report.isRead)
    }

    @Test
    fun appointmentsAndProfileOpenWithTheVehicle() {
        val hub = openHub()
        hub.findViewById<TextView>(R.id.tvAppointment).performClick()
        val reservations = shadowOf(hub).nextStartedActivity
        assertEquals(ReservationActivity::class.java.name, reservations.component!!.className)
        // The hphm extra carries the plate without its province prefix.
        assertEquals("A12345", reservations.getStringExtra("hphm"))

        hub.findViewById<TextView>(R.id.tvQueryRecord).performClick()
        // The query-record link goes through the records provider with the full plate.
        assertEquals("query 川A12345", records.calls.last())

        val profile = openProfile()
        assertEquals("川A12345", profile.findViewById<TextView>(R.id.tvPlateNumber).text.toString())
    }

    @Test
    fun followingAndUnfollowingChangesTheServersFlag() {
        val profile = openProfile()
        // The store's vehicle is fetched once; its favorites map is keyed by uid, and the follow
        // state is read from its keys.
        val vehicle = synchronized(store) { store.vehicle("川", "A12345")!! }
        profile.findViewById<android.view.View>(R.id.ivVehicleFollow).performClick()
        awaitMain { synchronized(store) { vehicle.favorites.containsKey("1001") } }
        val tapped = System.currentTimeMillis()
        awaitMain { System.currentTimeMillis() - tapped > 1100 }  // the button takes one tap a second; its reply reaches the screen meanwhile
        profile.findViewById<android.view.View>(R.id.ivVehicleFollow).performClick()
        awaitMain { synchronized(store) { !vehicle.favorites.containsKey("1001") } }
    }

    @Test
    fun changingTheGroupMovesTheVehicle() {
        val profile = openProfile()
        profile.findViewById<android.view.View>(R.id.ivVehicleGroup).performClick()
        // Waits until the chooser has a view, since its rows are clicked next.
        awaitMain { profile.supportFragmentManager.fragments.any { it is BottomChooseDialog && it.view != null } }
        val dialog = profile.supportFragmentManager.fragments.first { it is BottomChooseDialog }
        clickRow(dialog.view!!.findViewById(R.id.rvList), 1)  // 保险客户
        dialog.view!!.findViewById<Button>(R.id.btnConfirm).performClick()
        // The store's group changes first; the profile label is checked after that.
        awaitMain { synchronized(store) { store.vehicle("川", "A12345")!!.groupName == "保险客户" } }
        assertEquals("保险客户", profile.findViewById<TextView>(R.id.tvVehicleGroup).text.toString())
        // Puts the vehicle back in the group it was set to before this test.
        synchronized(store) { store.vehicle("川", "A12345")!!.groupName = "VIP客户" }
    }

    @Test
    fun ownersAndEntryRecordsOpenForTheSamePlate() {
        val profile = openProfile()
        profile.findViewById<android.view.View>(R.id.flOwner).performClick()
        val owners = shadowOf(profile).nextStartedActivity
        assertEquals(VehicleOwnerAndDriverActivity::class.java.name, owners.component!!.className)
        // The owners screen gets the province and the plate as separate extras.
        assertEquals("川", owners.getStringExtra("sf"))
        assertEquals("A12345", owners.getStringExtra("hphm"))

        profile.findViewById<android.view.View>(R.id.flEnterRecord).performClick()
        val entries = shadowOf(profile).nextStartedActivity
        assertEquals(EnterRecordActivity::class.java.name, entries.component!!.className)
        assertEquals("A12345", entries.getStringExtra("hphm"))
    }
}
