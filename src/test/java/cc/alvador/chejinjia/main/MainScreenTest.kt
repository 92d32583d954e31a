/*
 * Robolectric tests of the main screen: tab switching and the province from the server, city
 * location with its fallback, push registration and messages, and a push tapped while the app is
 * closed. Each test signs in and closes screens left open. openMain builds MainActivity and then
 * advances the main looper by 500 ms, so delayed callbacks such as the permission check's have run
 * before any assertion. The location test feeds a fix through LocationClient.setFedLocation, which
 * tearDown resets to null so later tests see no fix.
 */
package cc.alvador.chejinjia.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.R
import cc.alvador.chejinjia.common.provider.IMainService
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.chejinjia.launch.module.splash.SplashActivity
import cc.alvador.chejinjia.push.PushHandleActivity
import cc.alvador.chejinjia.vehicle.signIn
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteService
import cn.jpush.android.api.JPushInterface
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.yanzhenjie.permission.PermissionActivity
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
import java.time.Duration

/** J7 the main screen, J8 location, J10 push registration, J11 push messages, J12 the launcher badge. */
@RunWith(AppTestRunner::class)
class MainScreenTest {
    private val store = SharedServer.server.store
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signIn()
        ActivityStack.getInstance().exit()  // screens other tests left open
    }

    @After
    fun tearDown() = LocationClient.setFedLocation(null)

    /** Runs what the main looper has due within [millis] (the permission check answers after a delay). */
    private fun runDelayed(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens main and lets its delayed starts (the permission check's callback) run. */
    private fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { runDelayed(500) }

    /**
     * Exactly one of the four tab fragments must be visible. single throws if none or several are.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible && it.tag in listOf("home", "vehicle", "service", "user") }.tag

    @Test
    fun mainShowsItsFourTabsAndThePlateProvince() {
        // The shop's province is changed for this test and set back to 川 at the end.
        synchronized(store) { store.shop.province = "浙" }
        val main = openMain()
        assertEquals("home", shown(main))
        listOf(R.id.rbVehicle to "vehicle", R.id.rbService to "service", R.id.rbMine to "user").forEach { (button, tag) ->
            main.findViewById<RadioButton>(button).isChecked = true
            // Checking a radio button only schedules the fragment switch, so the pending
            // transaction is run before the visible tab is read.
            main.supportFragmentManager.executePendingTransactions()
            assertEquals(tag, shown(main))
            assertEquals(tag, MainActivity.mainTab)
        }
        // Returning through the route service must bring back the home tab whichever tab was last
        // selected.
        RouteService.getService(IMainService::class.java)!!.toMainPage()
        main.supportFragmentManager.executePendingTransactions()
        assertEquals("home", shown(main))
        // The province arrives from the server asynchronously, so the test waits for it.
        awaitMain { MainActivity.province == "浙" }
        synchronized(store) { store.shop.province = "川" }
    }

    @Test
    fun locationStoresTheCityAndFallsBackWhenItFailsOrIsDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With the permission granted and GPS enabled, a network fix naming a city is stored as
        // the common city.
        LocationClient.setFedLocation(BDLocation().apply { locType = BDLocation.TypeNetWorkLocation; city = "杭州市" })
        openMain()
        awaitMain { CacheProvider.localCache.getString("common_city") == "杭州市" }
        LocationClient.setFedLocation(null)
        // With no fix fed, the stored city falls back to 成都市.
        openMain()
        awaitMain { CacheProvider.localCache.getString("common_city") == "成都市" }

        // denied: the user answers the permission screen with no
        CacheProvider.localCache.putString("common_city", "杭州市", false)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Clearing the queue leaves only the starts made by the next openMain.
        shadowOf(app).clearNextStartedActivities()
        openMain()
        // Takes started activities one at a time until the permission screen. The sequence ends
        // when the queue returns null, and first then throws if that screen was never started.
        val ask = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PermissionActivity::class.java.name }
        Robolectric.buildActivity(PermissionActivity::class.java, ask).setup().get()
                .onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The denial is handled after a delay, so the looper is advanced before the wait.
        runDelayed(500)
        awaitMain { CacheProvider.localCache.getString("common_city") == "成都市" }
    }

    private fun deliver(action: String, extra: String) {
        // Setting the package keeps the broadcast within the app. Idling the main looper then runs
        // its receivers before the test goes on.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(JPushInterface.EXTRA_EXTRA, extra))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registrationPostsTheTokenAndMessagesReachTheHomeTabAndTheBadge() {
        // Removing the entry first makes the wait below prove that this launch posted the token.
        synchronized(store) { store.pushTokens.remove("1001") }
        val main = openMain()
        // The stored value is the registration id prefixed with "other", kept under the key
        // "1001".
        awaitMain { synchronized(store) { store.pushTokens["1001"] } == "other" + JPushInterface.getRegistrationID(app) }

        // type 100: a notice arrives, the home tab shows its dot and the badge counts the server's number
        main.findViewById<View>(R.id.noticeRedCircle).visibility = View.INVISIBLE
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, """{"type":100,"badge":4}""")
        awaitMain { main.findViewById<View>(R.id.noticeRedCircle).visibility == View.VISIBLE }
        // Any badge broadcast with a count of at least the server's 4 passes.
        awaitMain { shadowOf(app).broadcastIntents.any { it.action == "android.intent.action.BADGE_COUNT_UPDATE" && it.getIntExtra("badge_count", 0) >= 4 } }

        // type 200: a car arrives, the home feed reloads and shows it
        SharedServer.server.addCameraArrival("川", "M20001")
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, """{"type":200,"badge":0}""")
        awaitMain { HomeDataHolder.getInstance().getBusinessList().any { it.hphm == "M20001" } }
    }

    @Test
    fun aNotificationTappedWhileTheAppIsClosedOpensTheSplash() {
        // The extras are URL-encoded JSON in the query, as a tapped notification would deliver
        // them.
        val uri = Uri.parse("chejinjia://push?extras=" + Uri.encode("""{"type":100}"""))
        val handler = Robolectric.buildActivity(PushHandleActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        // The splash is started after a delay, so the looper is advanced a full second before
        // checking.
        runDelayed(1000)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(handler.isFinishing)
    }
}
