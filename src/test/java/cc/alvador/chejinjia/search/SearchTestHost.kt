/*
 * Prepares the app for search tests without MyApplication and swaps routing entries so that calls
 * into the vehicles and home packages land on classes in this file. start() sets up the context,
 * routing and networking, then writes the /vehicle/index route and the IVehicleService and
 * IHomeService providers straight into ARouter's Warehouse maps, saving each entry it replaces,
 * then signs in and stores the token. stop() writes the saved entries back; tests call start in
 * @Before and stop in @After. loadingClosed and latestToast are helpers the tests share.
 */
package cc.alvador.chejinjia.search

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.widget.TextView
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.view.base.BaseViewImpl
import cc.alvador.lib.awaitMain
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.view.BaseFragment
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The vehicle index belongs to the vehicles package: tests only see that navigation to it was asked for. */
class VehicleIndexStandIn : Activity()

/** IVehicleService as the vehicles package serves it, for the calls search makes. */
class VehicleServiceStandIn : IVehicleService {
    /**
     * Navigates to /vehicle/index, which start() maps to VehicleIndexStandIn, passing sf, hphm and
     * brandImg as string extras that the dialog test reads back.
     */
    override fun toVehicleQuery(sf: String, hphm: String, brandImg: String) =
            RouteBuilder("/vehicle/index").withString("sf", sf).withString("hphm", hphm).withString("brandImg", brandImg)
    /**
     * The vehicle group list comes from the server's vehicle/group endpoint.
     */
    override fun getVehicleGroupsRequest(): GetRequestBuilder = NetworkManager.get("vehicle/group")
    /**
     * Members the tests never reach throw UnsupportedOperationException, so an unexpected call
     * ends the test with that error.
     */
    override fun toAddedVehicleList(startTime: Long, endTime: Long, type: String): RouteBuilder = throw UnsupportedOperationException()
    override fun getForceVehicleRequest(sf: String, hphm: String): PutRequestBuilder = throw UnsupportedOperationException()
    override fun getVehicleView(activity: Activity): BaseFragment = throw UnsupportedOperationException()
}

/** IHomeService as the home package serves it: getReceptionVehicleRequest receives the camera record. */
class HomeServiceStandIn : IHomeService {
    /**
     * Receives the camera record by posting its id, as a string, to receptionVehicle.
     */
    override fun getReceptionVehicleRequest(cameraRecordId: Int): PostRequestBuilder = NetworkManager.post("receptionVehicle").addParam("id", cameraRecordId.toString())
    override fun toBusinessPage(type: Int, sf: String, hphm: String, fromPage: String): RouteBuilder = throw UnsupportedOperationException()
    override fun getHomeView(activity: Activity): BaseFragment = throw UnsupportedOperationException()
}

/** A check that holds once [screen]'s loading dialog has been closed. */
fun loadingClosed(screen: FragmentActivity): () -> Boolean {
    // Set from the lifecycle callback and read by the returned lambda, which is meant for
    // awaitMain(done = ...).
    var closed = false
    screen.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        // Only a fragment whose tag equals BaseViewImpl.TAG_LOADING_DIALOG counts; any other
        // detach is ignored.
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) { if (f.tag == BaseViewImpl.TAG_LOADING_DIALOG) closed = true }
    }, false)
    return { closed }
}

/** The text of the latest toast: the app shows them in its own layout. */
fun latestToast(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(cc.alvador.lib.R.id.tvToast).text.toString()

/** Sets up what MyApplication would, routes the other packages' services to the stand-ins above and signs in. */
object SearchTestHost {
    // Reads a static map of ARouter's Warehouse by reflection: get(null) works because the field
    // is static, and the cast is unchecked.
    @Suppress("UNCHECKED_CAST")
    private fun warehouse(name: String) = Class.forName("com.alibaba.android.arouter.core.Warehouse")
            .getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>

    // Entries replaced by start(), keyed by route path (starting with "/") or by provider
    // interface name; a null value means nothing was there before.
    private val saved = HashMap<String, RouteMeta?>()

    /** Puts back the other packages' own routes and services. */
    fun stop() {
        val routes = warehouse("routes")
        val providers = warehouse("providersIndex")
        saved.forEach { (key, meta) ->
            val map = if (key.startsWith("/")) routes else providers
            // A null saved value means start() added the key, so it is removed rather than set.
            if (meta == null) map.remove(key) else map[key] = meta
        }
        // Clearing lets the next start() record fresh values.
        saved.clear()
    }

    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AppUtil.context = app
        RouteService.init(app, false)
        NetworkManager.initWithoutStetho(app)
        val routes = warehouse("routes")
        val providers = warehouse("providersIndex")
        // MutableMap.put returns the previous value, or null if there was none, which is what
        // stop() needs to undo the change.
        saved["/vehicle/index"] = routes.put("/vehicle/index", RouteMeta.build(RouteType.ACTIVITY, VehicleIndexStandIn::class.java, "/vehicle/index", "vehicle", -1, Int.MIN_VALUE))
        listOf(IVehicleService::class.java to VehicleServiceStandIn::class.java, IHomeService::class.java to HomeServiceStandIn::class.java).forEach { (api, impl) ->
            val meta = RouteMeta.build(RouteType.PROVIDER, impl, "/test/${impl.simpleName}", "test", -1, Int.MIN_VALUE)
            routes[meta.path] = meta
            saved[api.name] = providers.put(api.name, meta)
        }
        // Signs in with fixed credentials and waits for resp.token, then hands it to TokenHolder
        // so the tests' requests run as that user.
        var token = ""
        NetworkManager.post("authorization").addParam("phone", "13800138000").addParam("password", "abc123")
                .execute(object : StringCallback() {
                    override fun onSuccess(result: String?) {
                        token = JSONObject(result).getJSONObject("resp").getString("token")
                    }
                })
        awaitMain { token.isNotEmpty() }
        TokenHolder.getInstance().setToken(token)
    }
}
