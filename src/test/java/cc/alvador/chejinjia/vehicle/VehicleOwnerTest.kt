/*
 * Covers the owner and contact features reached from a vehicle profile: calling, forcing a refresh
 * of the vehicle data, listing owners with birthday notes, and adding, refusing and deleting
 * entries. drivers reads a plate's driver names from the store, and the tests compare them before
 * and after a save or a delete. Each screen is started from a route through start or opened
 * through openProfile. Dialogs are found among the activity's fragments once they have a view.
 * Save taps are spaced 1100 ms apart to get past the save button's throttle.
 */
package cc.alvador.chejinjia.vehicle

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.vehicle.call.CallVehicleDriverDialog
import cc.alvador.chejinjia.vehicle.owner.AddVehicleOwnerOrDriverActivity
import cc.alvador.chejinjia.vehicle.owner.VehicleOwnerAndDriverActivity
import cc.alvador.chejinjia.vehicle.owner.VehicleOwnerAndDriverAdapter
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.chejinjia.vehicle.update.UpdateVehicleInfoResultDialog
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.util.ResourceUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import stubserver.Driver
import stubserver.SharedServer
import java.text.SimpleDateFormat
import java.util.Date

/** J25 calling an owner, J26 the force refresh, J27 owners and contacts, J28 adding, editing and deleting one. */
@RunWith(AppTestRunner::class)
class VehicleOwnerTest {
    private val store = SharedServer.server.store

    @Before
    fun setUp() = signIn()

    /**
     * Names in store order for the plate "川" + hphm, read under the store lock; !! fails the test
     * if the plate is not stored.
     */
    private fun drivers(hphm: String) = synchronized(store) { store.vehicle("川", hphm)!!.drivers.map { it.name } }

    @Test
    fun callDialogListsThePhonesAndDialsTheOneTapped() {
        // Grants CALL_PHONE to the application before the tap that dials.
        shadowOf(RuntimeEnvironment.application).grantPermissions(android.Manifest.permission.CALL_PHONE)
        val profile = openProfile()
        profile.findViewById<View>(R.id.ivVehicleCall).performClick()
        awaitMain { profile.supportFragmentManager.fragments.any { it is CallVehicleDriverDialog && it.view != null } }
        val dialog = profile.supportFragmentManager.fragments.first { it is CallVehicleDriverDialog }
        clickRow(dialog.view!!.findViewById(R.id.rvList), 0)
        val call = shadowOf(profile).nextStartedActivity
        assertEquals("tel:13612345678", call.data.toString())
    }

    /**
     * Opens the plate's profile, taps the refresh icon and returns the result dialog once its view
     * exists.
     */
    private fun forceRefresh(hphm: String): UpdateVehicleInfoResultDialog {
        val profile = openProfile("川", hphm)
        profile.findViewById<View>(R.id.ivUpdateVehicleInfo).performClick()
        awaitMain { profile.supportFragmentManager.fragments.any { it is UpdateVehicleInfoResultDialog && it.view != null } }
        return profile.supportFragmentManager.fragments.first { it is UpdateVehicleInfoResultDialog } as UpdateVehicleInfoResultDialog
    }

    private fun title(dialog: UpdateVehicleInfoResultDialog) = dialog.view!!.findViewById<TextView>(R.id.tvUpdateResultTitle).text.toString()

    @Test
    fun forceRefreshAnswersNewestChangedOrNotFound() {
        assertEquals(ResourceUtils.getString(R.string.vehicle_update_vehicle_info_complete), title(forceRefresh("A12345")))  // 1000

        // Changes the model name stored for the plate, so this refresh meets a changed record.
        synchronized(store) { store.plates["川A12345"]!!.modelName = "旧车型" }
        val changed = forceRefresh("A12345")  // 1405: the profile shows the authority's model
        assertEquals(ResourceUtils.getString(R.string.vehicle_update_vehicle_info_complete), title(changed))
        // The dialog's activity is the profile, whose model line is read after the refresh.
        assertTrue((changed.activity!!.findViewById<TextView>(R.id.tvVehicleModel)).text.contains("朗逸"))

        addVehicle("Q7U001")
        val notFound = forceRefresh("Q7U001")  // 1500: offers the licence upload
        assertEquals(ResourceUtils.getString(R.string.vehicle_update_vehicle_info_fail), title(notFound))
        // On the failed result the upload link is visible.
        assertEquals(View.VISIBLE, notFound.view!!.findViewById<View>(R.id.tvUploadVehicleLicense).visibility)
    }

    @Test
    fun ownersListShowsOwnersAndContacts() {
        val owners = start(RouteBuilder("/vehicle/ownerAndDriver").withString("sf", "川").withString("hphm", "A12345").withString("brandImg", ""),
                VehicleOwnerAndDriverActivity::class.java)
        // Waits until a known owner appears in the adapter data.
        awaitMain { (owners.findViewById<RecyclerView>(R.id.rvList).adapter as VehicleOwnerAndDriverAdapter).data.any { it.name == "张伟" } }
    }

    /**
     * born turns a day offset into 1992 followed by the month and day that many days from now.
     * Digits in a SimpleDateFormat pattern are copied as they stand, so a run on 15 March gives
     * 19920315 for born(0) and 19920317 for born(2). Each date sits between a six-digit prefix and
     * four digits to make an 18-character identity.
     */
    @Test
    fun ownersRowsTellTheDaysToABirthday() {
        // ID cards born in 1992 (a leap year) on today's and on the day after tomorrow's date
        val born = { days: Int -> SimpleDateFormat("1992MMdd").format(Date(System.currentTimeMillis() + days * 86400000L)) }
        val v = addVehicle("Q7Y001")
        // The first entry is flagged isSyr = 1 and its row reads as owner; the second reads as
        // contact.
        synchronized(store) { v.drivers.addAll(listOf(Driver("99101", isSyr = 1, name = "吴九", idcert = "510107${born(0)}1234"),
                Driver("99102", name = "郑十", idcert = "510107${born(2)}1234"))) }
        val owners = start(RouteBuilder("/vehicle/ownerAndDriver").withString("sf", "川").withString("hphm", "Q7Y001").withString("brandImg", ""),
                VehicleOwnerAndDriverActivity::class.java)
        val rv = owners.findViewById<RecyclerView>(R.id.rvList)
        awaitMain { (rv.adapter as VehicleOwnerAndDriverAdapter).data.size == 2 }
        assertEquals(listOf("今天车主吴九 生日", "2天后联系人郑十 生日"), (1..2).map { row(rv, it).findViewById<TextView>(R.id.tvBirthday).text.toString() })  // the headers share the first row
    }

    /**
     * Fills name and phone and taps save without idling the looper; callers space the calls 1100
     * ms apart.
     */
    private fun form(activity: AddVehicleOwnerOrDriverActivity, name: String, phone: String) {
        activity.findViewById<EditText>(R.id.etName).setText(name)
        activity.findViewById<EditText>(R.id.etPhone).setText(phone)
        activity.findViewById<View>(R.id.tvSave).performClick()
    }

    @Test
    fun addingAnOwnerRefusesAnEmptyFormAndABadPhone() {
        addVehicle("Q7D001")
        val add = start(VehicleRouter.addOwnerAndDriverRoute("川", "Q7D001", true), AddVehicleOwnerOrDriverActivity::class.java)
        // An empty form, then a seven-digit phone: neither may reach the store, and the screen
        // must stay open.
        form(add, "", "")
        Thread.sleep(1100)
        form(add, "李雷", "1371234")
        Thread.sleep(1100)
        assertEquals(emptyList<String>(), drivers("Q7D001"))
        assertEquals(false, add.isFinishing)
        // An 11-digit phone saves the entry and closes the screen.
        form(add, "李雷", "13712345678")
        awaitMain { drivers("Q7D001") == listOf("李雷") }
        assertTrue(add.isFinishing)
    }

    @Test
    fun deletingAnOwnerRemovesIt() {
        val v = addVehicle("Q7D002")
        // Seeds an entry with id 99001, which the modify route loads.
        synchronized(store) { v.drivers.add(stubserver.Driver("99001", 1, 1, name = "韩梅梅", phone = "13700000000")) }
        val edit = start(VehicleRouter.modifyOwnerAndDriverRoute("川", "Q7D002", true, "99001"), AddVehicleOwnerOrDriverActivity::class.java)
        // Waits until the form has loaded the entry, so the delete acts on it.
        awaitMain { edit.findViewById<EditText>(R.id.etName).text.toString() == "韩梅梅" }
        // Delete asks for confirmation; the test confirms through the positive button of the
        // latest dialog.
        edit.findViewById<View>(R.id.tvDelete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        awaitMain { drivers("Q7D002").isEmpty() }
    }
}
