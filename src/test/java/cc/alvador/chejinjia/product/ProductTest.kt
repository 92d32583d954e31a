/*
 * Robolectric tests of opening products through the product route service. Depending on its id, a
 * product hands back a route to a web page, asks to confirm a paid query first, opens the
 * driving-licence points query, or does nothing. open() calls toProductPage with a fixed vehicle
 * and two prices and collects every route the callback receives. openedPage() follows exactly one
 * of them and reads the started web activity's address. The licence test seeds drivers on a stub
 * vehicle and checks the list, a score refresh and that a refreshed score lands only in its
 * driver's row.
 */
package cc.alvador.chejinjia.product

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.h5.impl.CommonH5Activity
import cc.alvador.chejinjia.product.driver.DriverList
import cc.alvador.chejinjia.product.drivinglicense.DrivingLicenseQueryActivity
import cc.alvador.chejinjia.product.provider.QueryPayConfirmDialog
import cc.alvador.chejinjia.vehicle.addVehicle
import cc.alvador.chejinjia.vehicle.clickRow
import cc.alvador.chejinjia.vehicle.row
import cc.alvador.chejinjia.vehicle.signIn
import cc.alvador.chejinjia.vehicle.start
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.widget.recyclerview.adapter.BaseAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.Driver
import stubserver.SharedServer

/** J42 opening a product and J43 the driving-licence points query. */
@RunWith(AppTestRunner::class)
class ProductTest {
    private val server = SharedServer.server
    /**
     * A getter, so each use looks the service up again. The `!!` fails the test if none is
     * registered.
     */
    private val service get() = RouteService.getService(IProductService::class.java)!!
    /**
     * The plate set here is checked in the web page's h5Data and changed by the licence test.
     */
    private val vehicle = VehicleListItem().apply { sf = "川"; hphm = "A12345" }
    private lateinit var host: FragmentActivity
    /**
     * Receives every route the product callback hands back. Tests expect it empty after a cancel
     * or an unknown id.
     */
    private val routes = ArrayList<RouteBuilder>()

    @Before
    fun setUp() {
        signIn()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * The two prices appear in the confirm texts: 10.00 for product 630 and 30.00 for 640.
     */
    private fun open(id: Int) = service.toProductPage(host.supportFragmentManager, id, vehicle, "10.00", "30.00") { routes.add(it) }

    /** Follows the one route handed back and returns the web page's address below the web base. */
    private fun openedPage(): String {
        // single fails unless exactly one route was handed back. Clearing afterwards lets the next
        // open start from an empty list.
        routes.single().navigate(host)
        routes.clear()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(CommonH5Activity::class.java.name, intent.component!!.className)
        assertEquals("A12345", JSONObject(intent.getStringExtra("h5Data")).getString("hphm"))
        // Strips the web base, so an address of the base plus "weizhang/" returns "weizhang/".
        return intent.getStringExtra("indexUrl")!!.removePrefix(server.webBaseUrl)
    }

    private fun confirmDialog(): QueryPayConfirmDialog {
        // Waits until the dialog's view exists, not merely until it is added, since the tests read
        // views from it.
        awaitMain { host.supportFragmentManager.fragments.any { it is QueryPayConfirmDialog && it.view != null } }
        return host.supportFragmentManager.fragments.first { it is QueryPayConfirmDialog } as QueryPayConfirmDialog
    }

    @Test
    fun productsOpenTheirWebPages() {
        // Several ids share a page; for example 310, 311 and 312 all open the same analysis page.
        val pages = mapOf(320 to "alvadorInsurance/", 310 to "nativeNianjian/#/analysis", 311 to "nativeNianjian/#/analysis",
                312 to "nativeNianjian/#/analysis", 313 to "nativeNianjianOrder/#/stationList", 610 to "weizhang/", 620 to "guzhi/", 660 to "yanbao/")
        for ((id, page) in pages) {
            open(id)
            // The id serves as the assertion message, so a failure names the product.
            assertEquals("$id", page, openedPage())
        }
        // An id with no product hands back no route at all.
        open(999)
        assertTrue(routes.isEmpty())
    }

    @Test
    fun paidQueriesOpenOnlyAfterThePriceIsConfirmed() {
        open(630)
        val mortgage = confirmDialog()
        assertTrue(mortgage.view!!.findViewById<TextView>(R.id.tvDesc).text.contains("查询费10.00元"))
        // No route is handed back until the price is confirmed.
        assertTrue(routes.isEmpty())
        mortgage.view!!.findViewById<TextView>(R.id.btnQuery).performClick()
        assertEquals("diya/", openedPage())

        // Waiting for the first dialog to go keeps confirmDialog from finding it again for the
        // next product.
        awaitMain { host.supportFragmentManager.fragments.none { it is QueryPayConfirmDialog } }
        open(640)
        val maintenance = confirmDialog()
        assertTrue(maintenance.view!!.findViewById<TextView>(R.id.tvDesc).text.contains("查询费30.00元"))
        // Cancelling dismisses the dialog and hands back no route.
        maintenance.view!!.findViewById<TextView>(R.id.btnCancle).performClick()
        awaitMain { host.supportFragmentManager.fragments.none { it is QueryPayConfirmDialog } }
        assertTrue(routes.isEmpty())
    }

    private fun drivers(query: DrivingLicenseQueryActivity): RecyclerView {
        val rv = query.findViewById<RecyclerView>(R.id.rvLicense)
        // Waits for the first load, so callers see a filled list.
        awaitMain { (rv.adapter as BaseAdapter<*>).data.isNotEmpty() }
        return rv
    }

    @Suppress("UNCHECKED_CAST")
    private fun data(rv: RecyclerView) = (rv.adapter as BaseAdapter<DriverList.DriverInfo>).data

    @Test
    fun licenceQueryListsTheDriversAndRefreshesTheirPoints() {
        val car = addVehicle("R13P01")
        synchronized(server.store) { car.drivers.addAll(listOf(
                Driver("r13d1", isSyr = 1, name = "王敏", idcert = "51010719850312351X", dabh = "510100012345"),
                Driver("r13d2", name = "赵六", idcert = "510107199001011234"),  // no licence number: cannot be queried
                Driver("r13d3", name = "孙七", idcert = "510107199202021234", dabh = "510100099999"))) }
        // The route must target the seeded car, so the shared vehicle gets its plate.
        vehicle.hphm = "R13P01"
        open(680)
        val query = start(routes.single(), DrivingLicenseQueryActivity::class.java)
        val rv = drivers(query)
        // The driver with no licence number is left out, and the other two keep their order.
        assertEquals(listOf("王敏", "孙七"), data(rv).map { it.name })

        assertTrue(row(rv, 1).isShown)  // a loaded list is the screen's content, not hidden behind its empty page
        row(rv, 1).findViewById<TextView>(R.id.btnUpdateScore).performClick()  // the headers share the first row
        // The first driver's score shows in row 1, since row 0 also holds the headers, and the
        // server stores the same 9 on that driver.
        awaitMain { row(rv, 1).findViewById<TextView>(R.id.tvScore).text.toString() == "9分" }
        assertEquals(9, synchronized(server.store) { car.drivers[0].score })

        // the rows change order, so each holder shows the other driver: a score reaches only its driver's row
        val before = data(rv)[0].createdTime
        data(rv).reverse()
        rv.adapter!!.notifyDataSetChanged()
        Thread.sleep(1100)  // the holder just tapped takes one tap a second
        row(rv, 2).findViewById<TextView>(R.id.btnUpdateScore).performClick()
        awaitMain { data(rv)[1].createdTime != before }
        // After the swap, row 1 shows the other driver, who was never refreshed, so it has no
        // score. The 9 follows its own driver to row 2.
        assertEquals("", row(rv, 1).findViewById<TextView>(R.id.tvScore).text.toString())
        assertEquals("9分", row(rv, 2).findViewById<TextView>(R.id.tvScore).text.toString())

        // Passing a driver id narrows the list to that one driver.
        val single = start(service.toDrivingLicenseQuery("川", "R13P01", "", true, "r13d3"), DrivingLicenseQueryActivity::class.java)
        assertEquals(listOf("孙七"), data(drivers(single)).map { it.name })
    }
}
