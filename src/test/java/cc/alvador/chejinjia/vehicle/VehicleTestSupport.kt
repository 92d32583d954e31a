package cc.alvador.chejinjia.vehicle

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import android.support.v4.app.FragmentManager
import net.danlew.android.joda.JodaTimeAndroid
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.SharedServer

/** Sets the app up as MyApplication does and signs the seed user in (until MyApplication runs in tests). */
fun signIn(uid: String = "1001") {
    val app = RuntimeEnvironment.application as Application
    // Robolectric creates a new application for each test, so every singleton bound to the
    // application is set up again on every call.
    AppUtil.context = app
    JodaTimeAndroid.init(app)
    RouteService.init(app, false)
    NetworkManager.initWithoutStetho(app)
    val store = SharedServer.server.store
    // Throws NoSuchElementException when the store has no seed user with this uid.
    val user = store.users.first { it.uid == uid }
    // The server issues the token for this user and this device's UUID, under the store lock.
    val token = synchronized(store) { store.issue(user, UuidHolder.getInstance().getUuid()).token }
    // The token is kept in two places, TokenHolder and the saved user info, along with the user's
    // uid, phone and name.
    TokenHolder.getInstance().setToken(token)
    UserPrefs.setUserInfo(UserInfo().apply { this.token = token; this.uid = user.uid; phone = user.phone; name = user.name })
}

/** Lays the list out and returns the row at [position]. */
fun row(rv: RecyclerView, position: Int): View {
    // Nothing lays views out in a test, so the list is measured at an exact 1080 by 4000 pixels
    // and placed. Without this, findViewHolderForAdapterPosition returns null.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    // Fails with a NullPointerException when the position is past the data or lies below the 4000
    // pixels laid out.
    return rv.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the row at [position]. */
fun clickRow(rv: RecyclerView, position: Int) {
    row(rv, position).performClick()
    // Runs the main-thread work the click posted, such as starting an activity or showing a
    // dialog.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Stands in for the products package: records the call and hands back a route. */
class FakeProductService : IProductService {
    val calls = ArrayList<String>()
    override fun toProductPage(manager: FragmentManager, id: Int, item: VehicleListItem, mortgageStatusPrice: String, maintenanceRecordPrice: String, fromPage: String, callback: (route: RouteBuilder) -> Unit) {
        // For id 3, plate 川A12345 and prices 10 and 20, this records "3 川A12345 10 20".
        calls.add("$id ${item.sf}${item.hphm} $mortgageStatusPrice $maintenanceRecordPrice")
        // Calls back at once, with a route to the entry-record page that carries the item's plate.
        callback(RouteBuilder("/vehicle/enterRecord").withString("sf", item.sf).withString("hphm", item.hphm))
    }

    override fun toProductDetailPage(manager: FragmentManager, id: Int, sf: String, hphm: String, fromPage: String, callback: (route: RouteBuilder) -> Unit) {}

    override fun toDrivingLicenseQuery(sf: String, hphm: String, brandImg: String, hasDriverId: Boolean, driverId: String) = RouteBuilder("/vehicle/enterRecord")
}

/** Stands in for the records package: records the call and hands back a route. */
class FakeRecordService : IRecordService {
    val calls = ArrayList<String>()
    /**
     * Every call returns the same entry-record route, so a test tells the calls apart only through
     * calls.
     */
    private fun route(call: String): RouteBuilder {
        calls.add(call)
        return RouteBuilder("/vehicle/enterRecord")
    }

    override fun toQueryRecord(sf: String, hphm: String) = route("query $sf$hphm")
    override fun toDealSuccessRecord(sf: String, hphm: String) = route("deal $sf$hphm")
    override fun toQuoteRecord(sf: String, hphm: String, condition: String) = route("quote $sf$hphm")
    /**
     * For business number 12 and report R9, this records "detail 12 R9".
     */
    override fun toRecordDetail(businessNumber: Int, orderSn: String, reportNumber: String, bindHanded: Int, fromPage: String) = route("detail $businessNumber $reportNumber")
}

/** Adds a shop vehicle to the stand-in server, as another colleague's app would, and returns it. */
fun addVehicle(hphm: String, addedBy: String = "1002", group: String = "", brandId: Int = 0): stubserver.Vehicle {
    val store = SharedServer.server.store
    return synchronized(store) {
        // Makes sure the plate exists in the store and sets its brand.
        store.ensurePlate("川", hphm).brandId = brandId
        // Ids run from 90000 plus the current vehicle count, so the first vehicle added is 90000
        // and the next 90001. addedBy defaults to 1002, not the uid that signIn uses by default.
        stubserver.Vehicle(id = 90000 + store.vehicles.size, sf = "川", hphm = hphm, addedBy = addedBy,
                createdAt = System.currentTimeMillis(), groupName = group).also { store.vehicles.add(it) }
    }
}

/** Opens the hub of a vehicle the way every caller does: IVehicleService.toVehicleQuery. */
fun openHub(sf: String = "川", hphm: String = "A12345"): cc.alvador.chejinjia.vehicle.index.VehicleIndexActivity {
    val app = RuntimeEnvironment.application as Application
    // Looks up IVehicleService through RouteService; navigating only records an intent on the
    // application, which the next line reads.
    RouteService.getService(cc.alvador.chejinjia.common.provider.IVehicleService::class.java)!!.toVehicleQuery(sf, hphm, "").navigate(app)
    val intent = shadowOf(app).nextStartedActivity
    org.junit.Assert.assertEquals(cc.alvador.chejinjia.vehicle.index.VehicleIndexActivity::class.java.name, intent.component!!.className)
    val hub = org.robolectric.Robolectric.buildActivity(cc.alvador.chejinjia.vehicle.index.VehicleIndexActivity::class.java, intent).setup().get()
    // The hub counts as ready once tvQueryRecord has text.
    cc.alvador.lib.awaitMain { hub.findViewById<android.widget.TextView>(R.id.tvQueryRecord).text.isNotEmpty() }
    return hub
}

/** Opens the vehicle profile from the hub's profile entry. */
fun openProfile(sf: String = "川", hphm: String = "A12345"): cc.alvador.chejinjia.vehicle.data.VehicleDataActivity {
    val hub = openHub(sf, hphm)
    // Tapping the profile entry records the next intent on the hub, not on the application.
    hub.findViewById<View>(R.id.llVehicleData).performClick()
    val intent = shadowOf(hub).nextStartedActivity
    org.junit.Assert.assertEquals(cc.alvador.chejinjia.vehicle.data.VehicleDataActivity::class.java.name, intent.component!!.className)
    return org.robolectric.Robolectric.buildActivity(cc.alvador.chejinjia.vehicle.data.VehicleDataActivity::class.java, intent).setup().get()
}

/** Follows a route as a screen would and starts the activity it leads to. */
fun <T : android.app.Activity> start(route: RouteBuilder, type: Class<T>): T {
    val app = RuntimeEnvironment.application as Application
    // The route is followed from the application context, so the recorded intent is read from the
    // application's shadow.
    route.navigate(app)
    val intent = shadowOf(app).nextStartedActivity
    // Fails when the route leads to a different activity than type.
    org.junit.Assert.assertEquals(type.name, intent.component!!.className)
    return org.robolectric.Robolectric.buildActivity(type, intent).setup().get()
}
