package cc.alvador.chejinjia.vehicle

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialog
import cc.alvador.chejinjia.vehicle.driver.AppointmentPage
import cc.alvador.chejinjia.vehicle.enter.EnterRecordActivity
import cc.alvador.chejinjia.vehicle.reservation.AddOrModifyReservationActivity
import cc.alvador.chejinjia.vehicle.reservation.ReservationActivity
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.chejinjia.vehicle.tag.AddTagDialog
import cc.alvador.chejinjia.vehicle.tag.VehicleTagActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer

/** J29 entry records, J30 customer tags, J31 reservations, J32 adding, changing and deleting one. */
@RunWith(AppTestRunner::class)
class VehicleRecordsTest {
    /**
     * The same store serves every test in the run, so data one test adds stays for the next; each
     * test here uses its own plate.
     */
    private val store = SharedServer.server.store

    @Before
    fun setUp() = signIn()

    /**
     * Reads the list's backing data through BaseQuickAdapter instead of counting views. The list
     * defaults to rvList, and an adapter of any other type fails the cast.
     */
    private fun rows(activity: Activity, id: Int = R.id.rvList) = activity.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>

    @Test
    fun entryRecordsPageTheShopVisits() {
        val entries = start(RouteBuilder("/vehicle/enterRecord").withString("sf", "川").withString("hphm", "A12345"), EnterRecordActivity::class.java)
        // The expected count comes from the store. The page shows only the first page, so for 30
        // visits and a page size of 20 the list holds 20 rows, and for 3 visits it holds 3.
        val visits = synchronized(store) { store.arrivals.count { it.sf == "川" && it.hphm == "A12345" } }
        awaitMain { rows(entries).data.size == minOf(visits, store.pageSize) }
    }

    @Test
    fun aTagIsAddedAndRemoved() {
        val v = addVehicle("Q7T001")
        val tags = start(VehicleRouter.customerTagRoute("川", "Q7T001"), VehicleTagActivity::class.java)
        // Waits until the add button and all its ancestors are visible before tapping it.
        awaitMain { tags.findViewById<View>(R.id.tvAddTag).isShown }
        tags.findViewById<View>(R.id.tvAddTag).performClick()
        // The click shows AddTagDialog through a fragment transaction that runs later; executing
        // pending transactions makes it appear in fragments at once.
        tags.supportFragmentManager.executePendingTransactions()
        val dialog = tags.supportFragmentManager.fragments.first { it is AddTagDialog }
        dialog.view!!.findViewById<EditText>(R.id.etTag).setText("老客户")
        dialog.view!!.findViewById<View>(R.id.tvAddTag).performClick()
        // Passes only when the server has saved exactly this one tag on the vehicle.
        awaitMain { synchronized(store) { v.tags.map { it.name } == listOf("老客户") } }

        awaitMain { rows(tags, R.id.rvTagMine).data.isNotEmpty() }
        // row lays the list out first, so the first tag's view holder exists before its ivTag icon
        // is tapped.
        row(tags.findViewById(R.id.rvTagMine), 0).findViewById<View>(R.id.ivTag).performClick()
        awaitMain { synchronized(store) { v.tags.isEmpty() } }
    }

    /**
     * A null index taps ivRight to add; an index taps that row to edit. Robolectric records the
     * started intent instead of launching it, so the form is built from that intent and returned
     * once llReservationService shows.
     */
    private fun form(list: ReservationActivity, index: Int?): AddOrModifyReservationActivity {
        if (index == null) list.findViewById<View>(R.id.ivRight).performClick() else clickRow(list.findViewById(R.id.rvList), index)
        val intent = shadowOf(list).nextStartedActivity
        val form = Robolectric.buildActivity(AddOrModifyReservationActivity::class.java, intent).setup().get()
        awaitMain { form.findViewById<View>(R.id.llReservationService).isShown }
        return form
    }

    @Test
    fun aReservationIsAddedChangedAndDeleted() {
        val v = addVehicle("Q7R001")
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.application, ReservationActivity::class.java)
                .putExtra("sf", "川").putExtra("hphm", "Q7R001")
        // A fresh list each time: a row takes one tap a second.
        val open = { Robolectric.buildActivity(ReservationActivity::class.java, intent).setup().get() }
        val add = form(open(), null)
        add.findViewById<View>(R.id.llReservationService).performClick()
        add.supportFragmentManager.executePendingTransactions()
        val chooser = add.supportFragmentManager.fragments.first { it is BottomChooseDialog }
        clickRow(chooser.view!!.findViewById(R.id.rvList), 2)  // 保养
        chooser.view!!.findViewById<Button>(R.id.btnConfirm).performClick()
        add.findViewById<View>(R.id.llReservationTime).performClick()
        // The date picker is a platform fragment, so it goes through fragmentManager, not
        // supportFragmentManager.
        add.fragmentManager.executePendingTransactions()
        val picker = add.fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        // The month is zero-based: (2031, 0, 9) is 9 January 2031, which the store later holds as
        // 2031-01-09.
        picker.onDayOfMonthSelected(2031, 0, 9)  // what a tap on a day calls
        picker.view!!.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        add.findViewById<EditText>(R.id.etMark).setText("换轮胎")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        // The expected value joins service name, date and mark: 保养 + 2031-01-09 + 换轮胎.
        awaitMain { synchronized(store) { v.appointments.map { it.asName + it.time + it.mark } == listOf("保养2031-01-09换轮胎") } }

        // The list is rebuilt after each save so that it loads the appointments again from the
        // server.
        var list = open()
        awaitMain { rows(list).data.size == 1 }
        val modify = form(list, 0)
        // The modify form opens filled in from the tapped row.
        assertEquals("换轮胎", modify.findViewById<EditText>(R.id.etMark).text.toString())
        modify.findViewById<EditText>(R.id.etMark).setText("换机油")
        modify.findViewById<View>(R.id.btnSubmit).performClick()
        awaitMain { synchronized(store) { v.appointments.single().let { it.mark + it.time } == "换机油2031-01-09" } }  // the date saved unchanged

        list = open()
        // Waits for the reloaded list to show the changed mark, so the delete form is opened on
        // the updated appointment.
        awaitMain { (rows(list).data.singleOrNull() as AppointmentPage.Appointment?)?.mark == "换机油" }
        val delete = form(list, 0)
        delete.findViewById<View>(R.id.btnDelete).performClick()
        awaitMain { synchronized(store) { v.appointments.isEmpty() } }
    }
}
