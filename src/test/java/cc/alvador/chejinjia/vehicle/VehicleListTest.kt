/*
 * Tests the vehicle list fragments by hosting each one in a bare FragmentActivity and reading
 * their adapters. Each test adds its own plates to the store through addVehicle. plates turns the
 * list adapter's items into province-plus-plate strings and leaves label rows out. groupRows
 * gathers group names from every VehicleGroupAdapter among the host's fragments and their
 * children. Each search or filter tap is followed by awaitMain until the list holds the expected
 * plates, and repeated search taps are spaced past the button's throttle.
 */
package cc.alvador.chejinjia.vehicle

import android.app.Application
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.widget.LetterNavigationBar
import cc.alvador.chejinjia.vehicle.added.VehicleAddedDetailActivity
import cc.alvador.chejinjia.vehicle.group.VehicleGroupDetailActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer

/** J20 the vehicles tab, J21 the list with search and filters, J22 groups, J33 the added list. */
@RunWith(AppTestRunner::class)
class VehicleListTest {
    private val store = SharedServer.server.store

    @Before
    fun setUp() = signIn()

    /** The plates the list shows, label rows left out. */
    @Suppress("UNCHECKED_CAST")
    private fun plates(host: FragmentActivity, root: View = host.window.decorView): List<String> {
        // Rows with a non-empty timeLabel are labels; the others give plates such as "川Q7S001"
        // from sf + hphm. The default root is the window's decor view, so the lookup takes the
        // first rvList on the whole screen.
        val rv = root.findViewById<RecyclerView>(R.id.rvList)
        return (rv.adapter as BaseQuickAdapter<VehicleListItem, *>).data.filter { it.timeLabel.isEmpty() }.map { it.sf + it.hphm }
    }

    /**
     * Builds a bare FragmentActivity and adds the fragment into its content view; commitNow makes
     * the fragment's views exist before the helper returns.
     */
    private fun host(fragment: (FragmentActivity) -> Fragment): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment(host)).commitNow()
        return host
    }

    /** The list loads when it is first shown: its callers mark it visible, as the group screen does. */
    private fun openSearch() = host { (RouteBuilder("/vehicle/search").withString("groupName", "").withInt("groupId", 0).navigate(it) as Fragment).apply { userVisibleHint = true } }

    /**
     * Opens the filter popup and taps the row at position; the popup is found as the application's
     * latest popup window, so it must have been opened just before.
     */
    private fun filter(host: FragmentActivity, position: Int) {
        host.findViewById<View>(R.id.ivFilter).performClick()
        val popup = shadowOf(RuntimeEnvironment.application as Application).latestPopupWindow
        clickRow(popup.contentView.findViewById(R.id.rvFilterList), position)
    }

    @Test
    fun vehiclesTabSwitchesBetweenAllVehiclesAndGroups() {
        addVehicle("Q7V001")
        // Hosts the vehicles tab from IVehicleService: the all-vehicles list must show the new
        // plate, and checking the group button must bring up the groups.
        val host = host { RouteService.getService(IVehicleService::class.java)!!.getVehicleView(it) }
        awaitMain { plates(host).contains("川Q7V001") }
        host.findViewById<RadioButton>(R.id.rbGroup).isChecked = true
        awaitMain { groupRows(host).contains("VIP客户") }
    }

    /**
     * Looks in each top-level fragment and its child fragments for an rvList with a
     * VehicleGroupAdapter, and returns the names of all their groups.
     */
    @Suppress("UNCHECKED_CAST")
    private fun groupRows(host: FragmentActivity): List<String> =
            host.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }
                    .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter }
                    .filterIsInstance<cc.alvador.chejinjia.vehicle.group.VehicleGroupAdapter>().flatMap { it.data.map { g -> g.name } }

    @Test
    fun searchNarrowsTheListAndHighlightsTheMatch() {
        val v = addVehicle("Q7S001")
        // Both phones share the prefix 139770010, the key searched below.
        synchronized(store) { v.drivers.addAll(listOf(stubserver.Driver("q7s1", phone = "13977001001"), stubserver.Driver("q7s2", phone = "13977001002"))) }
        val host = openSearch()
        awaitMain { plates(host).contains("川Q7S001") }
        host.findViewById<EditText>(R.id.etSearch).setText("Q7S0")
        host.findViewById<View>(R.id.llSearch).performClick()
        // Equality with a one-plate list: the search leaves only the matching vehicle.
        awaitMain { plates(host) == listOf("川Q7S001") }
        assertTrue(host.findViewById<TextView>(R.id.tvSearchTotal).text.contains("Q7S0"))

        // a key in two drivers' phones: the row lists both, apart
        Thread.sleep(1100)  // the search button takes one tap a second
        host.findViewById<EditText>(R.id.etSearch).setText("139770010")
        host.findViewById<View>(R.id.llSearch).performClick()
        awaitMain { host.findViewById<TextView>(R.id.tvSearchTotal).text.contains("139770010") && plates(host) == listOf("川Q7S001") }
        val rv = host.findViewById<RecyclerView>(R.id.rvList)
        // Adapter positions count header rows first, so the row sits at headerLayoutCount plus its
        // index in data.
        val at = (rv.adapter as BaseQuickAdapter<*, *>).let { it.headerLayoutCount + it.data.indexOfFirst { item -> (item as VehicleListItem).hphm == "Q7S001" } }
        // Both matching phones, joined by '、'.
        assertEquals("13977001001、13977001002", row(rv, at).findViewById<TextView>(R.id.tvModelName).text.toString())
    }

    @Test
    fun eachFilterNarrowsTheList() {
        // Three vehicles, one for each filter: added by 1001, followed by 1001, and of brand 2.
        addVehicle("Q7M001", addedBy = "1001")
        val followed = addVehicle("Q7F001")
        // Following is stored as a favorites entry keyed by the uid.
        synchronized(store) { followed.favorites["1001"] = System.currentTimeMillis() }
        addVehicle("Q7B001", brandId = 2)
        val host = openSearch()
        awaitMain { plates(host).contains("川Q7B001") }

        filter(host, 0)  // mine
        awaitMain { plates(host).contains("川Q7M001") && !plates(host).contains("川Q7B001") }
        // Every plate the mine filter shows must have been added by 1001.
        synchronized(store) { assertTrue(plates(host).all { p -> store.vehicles.first { it.sf + it.hphm == p }.addedBy == "1001" }) }

        filter(host, 1)  // followed
        awaitMain { plates(host).contains("川Q7F001") && !plates(host).contains("川Q7M001") }

        filter(host, 2)  // brand: the drawer with the letter index
        awaitMain { host.findViewById<RecyclerView>(R.id.rvBrandList).adapter!!.itemCount > 1 }
        clickRow(host.findViewById(R.id.rvBrandList), 7)  // header, B, 别克, 本田, D, 大众, F, 丰田
        // The brand choice applies after the drawer's confirm button.
        host.findViewById<View>(R.id.tvPositive).performClick()
        awaitMain { plates(host).contains("川Q7B001") && !plates(host).contains("川Q7F001") }

        val letters = host.findViewById<LetterNavigationBar>(R.id.letterNavigationBar)
        // Two letters leave exactly two children.
        letters.setLetters(listOf("B", "D"))  // a new list replaces the letters
        assertEquals(2, letters.childCount)
    }

    @Test
    fun groupsListCountsAndAGroupOpensItsVehicles() {
        // Puts a vehicle in this group, so its detail list has a row to check.
        addVehicle("Q7G001", group = "普通客户")
        val host = host { RouteBuilder("/vehicle/group").navigate(it) as Fragment }
        awaitMain { groupRows(host).contains("普通客户") }
        val rv = host.findViewById<RecyclerView>(R.id.rvList)
        val adapter = rv.adapter as cc.alvador.chejinjia.vehicle.group.VehicleGroupAdapter
        // Taps the row by the group's position in the adapter data, not a fixed index.
        clickRow(rv, adapter.data.indexOfFirst { it.name == "普通客户" })
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(VehicleGroupDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(VehicleGroupDetailActivity::class.java, intent).setup().get()
        awaitMain { plates(detail).isNotEmpty() }
        // Every listed plate belongs to the tapped group.
        synchronized(store) { assertTrue(plates(detail).all { p -> store.vehicles.first { it.sf + it.hphm == p }.groupName == "普通客户" }) }
    }

    @Test
    fun addedListCountsTheVehiclesOfThePeriod() {
        // The window spans 1000 ms on each side of the plate's creation time, which leaves out
        // vehicles created at other moments.
        val created = synchronized(store) { store.vehicle("川", "A12345")!!.createdAt }
        val app = RuntimeEnvironment.application as Application
        RouteService.getService(IVehicleService::class.java)!!.toAddedVehicleList(created - 1000, created + 1000, "day").navigate(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VehicleAddedDetailActivity::class.java.name, intent.component!!.className)
        val added = Robolectric.buildActivity(VehicleAddedDetailActivity::class.java, intent).setup().get()
        awaitMain { plates(added) == listOf("川A12345") }
        // The summary ends with the count of one vehicle.
        assertTrue(added.findViewById<TextView>(R.id.tvAddedInfo).text.endsWith("加车 1 台"))
    }
}
