/*
 * Drives the app's H5 screens in Robolectric. RecordingWebView captures every loadUrl of the
 * underlying system WebView. Pages are opened through IH5Service and the router, then built from
 * the started intent. Page messages reach the app through the BridgeH5 object registered as
 * alvadorWebViewApp. The app answers with javascript:window.bridge.emit URLs, which emitted()
 * parses back out of the recorded loads. No page loads for real here, so tests end each load by
 * hand through the shadow's clients. setUp signs in before every test, so init payloads carry a
 * token the stub server knows.
 */
package cc.alvador.chejinjia.h5

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.event.vehicle.UpdateModelIdEvent
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.widget.TitleLayout
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.h5.bridge.BridgeH5
import cc.alvador.chejinjia.h5.impl.CommonH5Activity
import cc.alvador.chejinjia.h5.impl.H5Fragment
import cc.alvador.chejinjia.common.view.base.BaseViewImpl
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.lib.awaitMain
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.share.wechat.WeChatShare
import cc.alvador.lib.util.AppUtil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import stubserver.SharedServer
import java.io.File
import android.webkit.WebView as SystemWebView

/** The X5 WebView falls back to the system WebView here; this shadow keeps every URL it is asked to load. */
@Implements(SystemWebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Every URL in call order, including the javascript: URLs the app evaluates to answer the
     * page.
     */
    val loaded = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String) {
        loaded += url
        // Passed on, so the shadow's own loadUrl handling still applies.
        super.loadUrl(url)
    }
}

@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class H5Test {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Recomputed on each read from the shared server's web base URL.
     */
    private val pageUrl get() = SharedServer.server.webBaseUrl + "insurance/"

    @Before
    fun setUp() {
        AppUtil.context = app
        RouteService.init(app, false)
        NetworkManager.init(app)
        WeChatPay.appId = "wx0"
        WeChatShare.appId = "wx0"
        // signed in as the app does it
        TokenHolder.getInstance().clearToken()
        // The token was cleared first, so the wait below can only end on the token from this
        // sign-in.
        NetworkManager.post("authorization").addParam("phone", "13800138000").addParam("password", "abc123")
                .execute(object : ModelCallback<UserInfo>(UserInfo::class.java) {
                    override fun onSuccess2(data: UserInfo) = TokenHolder.getInstance().setToken(data.token)
                })
        awaitMain { TokenHolder.getInstance().getToken().isNotEmpty() }
    }

    /** Opens `/h5/activity` as a caller does, through IH5Service. */
    private fun open(data: String = "{\"orderId\":7}"): CommonH5Activity {
        // navigate only records the start on the shadow application. The activity is then built
        // and set up from that recorded intent by hand.
        RouteService.getService(IH5Service::class.java)!!.toH5Activity(pageUrl, 0xff112233.toInt(), data, "home").navigate(app)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(CommonH5Activity::class.java, intent).setup().get()
    }

    private fun web(activity: Activity): SystemWebView {
        val status = activity.findViewById<LayoutStatusView>(R.id.layoutStatusView)
        // The WebView is the last child of the status view. Its view is the system WebView that
        // the shadow records.
        return (status.getChildAt(status.childCount - 1) as com.tencent.smtt.sdk.WebView).view as SystemWebView
    }

    private fun loaded(activity: Activity) = Shadow.extract<RecordingWebView>(web(activity)).loaded

    private fun finishLoad(activity: Activity) {
        val view = web(activity)
        // Sends both the finished callback and full progress, the two signals a real load would
        // give.
        shadowOf(view).webViewClient.onPageFinished(view, pageUrl)
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
    }

    private fun post(activity: Activity, method: String, args: String) {
        (shadowOf(web(activity)).getJavascriptInterface("alvadorWebViewApp") as BridgeH5)
                .postMessage("{\"method\":\"$method\",\"args\":$args}")
        // Idling the main looper lets any work the bridge posted there run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each emit URL ends in ', <json>). For example, javascript:window.bridge.emit('alvadorData',
     * {"orderId":7}) yields {"orderId":7}.
     */
    private fun emitted(activity: Activity, name: String) =
            loaded(activity).filter { it.startsWith("javascript:window.bridge.emit('$name', ") }
                    .map { JSONObject(it.substringAfter("', ").removeSuffix(")")) }

    private fun loadingShown(activity: FragmentActivity): Boolean {
        // Idles first, so pending fragment transactions have been applied.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(BaseViewImpl.TAG_LOADING_DIALOG)?.isAdded == true
    }

    /** The app's toasts carry their text in a custom view. */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cc.alvador.lib.R.id.tvToast)?.text?.toString()

    private fun title(activity: Activity) = activity.findViewById<TitleLayout>(R.id.titleLayout).getTitleTextView().text.toString()

    @Test
    fun pageLoadsItsUrlThenGetsInitAndData() {
        val activity = open()
        // Exactly one load so far, the page itself, with no script calls yet.
        assertEquals(listOf(pageUrl), loaded(activity))
        assertTrue(loadingShown(activity))
        finishLoad(activity)
        // Once the load has ended, the loading dialog is gone and the page receives alvadorInit,
        // then alvadorData with the JSON passed to open().
        assertFalse(loadingShown(activity))
        val init = emitted(activity, "alvadorInit").single()
        assertTrue(SharedServer.server.store.tokens.containsKey(init.getString("token")))
        // fromPage is the last argument given to toH5Activity.
        assertEquals("home", init.getString("fromPage"))
        assertEquals("android", init.getString("platform"))
        assertEquals(7, emitted(activity, "alvadorData").single().getInt("orderId"))
        // back goes back in the page first, then leaves
        shadowOf(web(activity)).setCanGoBack(true)
        activity.findViewById<TitleLayout>(R.id.titleLayout).getBackImageView().performClick()
        assertEquals(1, shadowOf(web(activity)).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    /**
     * A bare MyBaseActivity whose view is a FrameLayout with id android.R.id.custom, used to hold
     * an H5Fragment.
     */
    class Host : MyBaseActivity() {
        /**
         * 0 as the layout id; createView supplies the view instead.
         */
        override fun getLayoutID() = 0
        override fun createView(): View = FrameLayout(this).apply { id = android.R.id.custom }
    }

    @Test
    fun fragmentPageLoadsWhenFirstShown() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = H5Fragment().apply { arguments = Bundle().apply { putString("indexUrl", pageUrl); putString("h5Data", "{\"orderId\":8}") } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.custom, fragment).commitNow()
        // Added but not yet visible to the user, so nothing has loaded.
        assertTrue(loaded(host).isEmpty())
        // Becoming visible triggers the first load.
        fragment.userVisibleHint = true
        assertEquals(listOf(pageUrl), loaded(host))
        finishLoad(host)
        // Without a fromPage argument, the fragment reports default.
        assertEquals("default", emitted(host, "alvadorInit").single().getString("fromPage"))
        assertEquals(8, emitted(host, "alvadorData").single().getInt("orderId"))
    }

    @Test
    fun loadErrorShowsRetryWhichReloads() {
        // Empty data, so no alvadorData is expected even after a successful retry.
        val activity = open(data = "")
        val view = web(activity)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(pageUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An error for the main frame followed by the finished callback, the order in which a
        // failed load delivers them.
        shadowOf(view).webViewClient.onReceivedError(view, request, error)
        shadowOf(view).webViewClient.onPageFinished(view, pageUrl)
        assertEquals(app.getString(R.string.h5_load_fail), title(activity))
        // The failed page gets the load-fail title and the error child of the status view, and
        // receives no init.
        assertEquals(View.VISIBLE, activity.findViewById<LayoutStatusView>(R.id.layoutStatusView).getChildAt(LayoutStatusView.STATE_ERROR).visibility)
        assertTrue(emitted(activity, "alvadorInit").isEmpty())
        // Retry loads the same URL again. After that load ends, init arrives once and no data is
        // sent.
        activity.findViewById<View>(R.id.btnErrorFun).performClick()
        assertEquals(listOf(pageUrl, pageUrl), loaded(activity))
        finishLoad(activity)
        assertEquals(1, emitted(activity, "alvadorInit").size)
        assertTrue(emitted(activity, "alvadorData").isEmpty())
    }

    @Test
    fun pageControlBridges() {
        val activity = open()
        post(activity, "alvadorTitle", "{\"title\":\"车险报价\"}")
        assertEquals("车险报价", title(activity))
        post(activity, "alvadorAlert", "{\"msg\":\"hi\"}")
        // The alert toasts the whole args object, not only its msg field.
        assertEquals("{\"msg\":\"hi\"}", toast())
        // Starts another CommonH5Activity with url as indexUrl and data serialised into h5Data.
        post(activity, "alvadorShowWebView", "{\"url\":\"${pageUrl}detail\",\"data\":{\"id\":3}}")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CommonH5Activity::class.java.name, next.component!!.className)
        assertEquals("${pageUrl}detail", next.getStringExtra("indexUrl"))
        assertEquals(3, JSONObject(next.getStringExtra("h5Data")).getInt("id"))
        // alvadorBack goes back in the page while it can, and finishes the activity once it
        // cannot.
        shadowOf(web(activity)).setCanGoBack(true)
        post(activity, "alvadorBack", "{}")
        assertEquals(1, shadowOf(web(activity)).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(web(activity)).setCanGoBack(false)
        post(activity, "alvadorBack", "{}")
        assertTrue(activity.isFinishing)

        // Two more pages. alvadorClose finishes only its own page, while alvadorCloseAll posted
        // from the first page also finishes the other one.
        val other = open()
        val closing = open()
        post(closing, "alvadorClose", "{}")
        assertTrue(closing.isFinishing)
        post(activity, "alvadorCloseAll", "{}")
        assertTrue(other.isFinishing)
    }

    @Test
    fun bridgesOpenTheNativeScreensOfTheOtherPackages() {
        val activity = open()
        // Consumes the started intent, so each call sees only the activity its own message
        // started.
        fun opens(method: String, args: String): String {
            post(activity, method, args)
            awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
            return shadowOf(activity).nextStartedActivity.component!!.className.substringAfterLast('.')
        }
        assertEquals("VehicleIndexActivity", opens("alvadorToVehicleIndex", "{\"sf\":\"川\",\"hphm\":\"A12345\",\"brandImg\":\"\"}"))
        assertEquals("VehicleAddedDetailActivity", opens("alvadorAddedVehicleList", "{\"startTime\":0,\"endTime\":1,\"type\":\"1\"}"))
        assertEquals("QuoteRecordActivity", opens("alvadorShowServiceList", "{\"sf\":\"川\",\"hphm\":\"A12345\",\"condition\":2}"))
        assertEquals("RechargeActivity", opens("alvadorBalanceNotSufficient", "{}"))
    }

    @Test
    fun logoutClearsTheSession() {
        val activity = open()
        post(activity, "alvadorLogout", "{}")
        // The logout text toasts at once, but the token is cleared later, so it is awaited.
        assertEquals(app.getString(R.string.h5_logout_desc), toast())
        awaitMain { TokenHolder.getInstance().getToken().isEmpty() }
    }

    @Test
    fun deviceBridges() {
        val activity = open()
        // Granted beforehand, so alvadorCall starts ACTION_CALL with the number as a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        post(activity, "alvadorCall", "{\"num\":\"13800138000\"}")
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13800138000", call.dataString)

        val events = mutableListOf<UpdateModelIdEvent>()
        // Unregistered right after the post, so it receives only the event from this one message.
        val subscriber = object {
            @Subscribe
            fun on(e: UpdateModelIdEvent) { events += e }
        }
        EventBus.getDefault().register(subscriber)
        post(activity, "alvadorSetModelId", "{\"sf\":\"川\",\"hphm\":\"A12345\",\"modelId\":\"m9\"}")
        EventBus.getDefault().unregister(subscriber)
        assertEquals("m9", events.single().data.modelId)

        // <input type=file accept=image/*> opens the album, and the chosen photo goes back to the page
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Written from PNG, so the album result below points at a real image file.
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(android.util.Base64.decode(PNG, 0)) }
        val chosen = mutableListOf<Uri>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent? = null
        }
        val view = web(activity)
        // onShowFileChooser claims the request by returning true and opens AlbumActivity.
        assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, ValueCallback { chosen += it }, params))
        assertEquals(AlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Calling the album's static result hook plays the user picking the photo. The file's URI
        // then reaches the page's ValueCallback.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))
        assertEquals(Uri.fromFile(photo), chosen.single())
    }

    @Test
    fun imageClipEmitsTheCroppedImage() {
        val activity = open()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // emit names the event the cropped image comes back on. ratio is passed as given.
        post(activity, "alvadorImageClip", "{\"emit\":\"clipped\",\"ratio\":1.5}")
        assertEquals(AlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the user picks a photo, and the crop screen answers with the cropped file
        val crop = File(app.cacheDir, "crop.png").apply { writeBytes(android.util.Base64.decode(PNG, 0)) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = crop.path }))
        // The album choice starts a crop screen for a result. The test answers with the
        // output-list key carrying the same file.
        val cropRequest = shadowOf(activity).nextStartedActivityForResult
        val result = Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", arrayListOf(crop.path))
        shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, result)
        awaitMain { emitted(activity, "clipped").isNotEmpty() }
        val clipped = emitted(activity, "clipped").single()
        // The reply has code 1 and a PNG data URI, and the cropped file has been deleted.
        assertEquals(1, clipped.getInt("code"))
        assertTrue(clipped.getString("base64").startsWith("data:image/png;base64,"))
        assertFalse(crop.exists())
    }

    @Test
    fun paymentEndsUnpaidAndThePageIsTold() {
        val activity = open()
        // This payment cannot complete under Robolectric. After the long wait, the page is told
        // resCode 0 with the pay-fail text.
        post(activity, "alvadorPay", "{\"type\":\"al\",\"content\":\"app_id=1&biz_content=x&sign=y\",\"emit\":\"payResult\"}")
        awaitMain(30000) { emitted(activity, "payResult").isNotEmpty() }
        assertEquals(0, emitted(activity, "payResult").single().getInt("resCode"))
        assertEquals(app.getString(R.string.h5_pay_fail), emitted(activity, "payResult").single().getString("message"))
        // no WeChat here: a broken order is reported unpaid, a good one stops at the prompt
        post(activity, "alvadorPay", "{\"type\":\"wx\",\"content\":\"[\",\"emit\":\"wxResult\"}")
        assertEquals(0, emitted(activity, "wxResult").single().getInt("resCode"))
        // A parsable order adds no second emit and stops at the pay module's not-installed toast.
        post(activity, "alvadorPay", "{\"type\":\"wx\",\"content\":\"{\\\"prepayid\\\":\\\"p1\\\"}\",\"emit\":\"wxResult\"}")
        assertEquals(1, emitted(activity, "wxResult").size)
        assertEquals(app.getString(cc.alvador.lib.pay.wechat.R.string.pay_wechat_not_install_wechat), toast())
    }

    @Test
    fun shareGoesToWeChat() {
        val activity = open()
        // The share module stops at its own not-installed toast.
        post(activity, "alvadorShare", "{\"title\":\"报价\",\"content\":\"c\",\"imgUrl\":\"\",\"url\":\"$pageUrl\"}")
        assertEquals(app.getString(cc.alvador.lib.share.wechat.R.string.share_wechat_not_install_wechat), toast())
    }

    @Test
    fun unknownOrBrokenMessagesChangeNothing() {
        val activity = open()
        // A copy is taken, since loaded() returns the live list.
        val before = loaded(activity).toList()
        // Sends an unknown method, then a message without args. Neither may change anything.
        post(activity, "alvadorNoSuchThing", "{\"title\":\"x\"}")
        (shadowOf(web(activity)).getJavascriptInterface("alvadorWebViewApp") as BridgeH5).postMessage("{\"method\":\"alvadorTitle\"}")
        // JSON that does not parse throws from postMessage itself, so the exception is caught
        // here.
        try {
            (shadowOf(web(activity)).getJavascriptInterface("alvadorWebViewApp") as BridgeH5).postMessage("{method:")
        } catch (e: JSONException) {
        }
        shadowOf(Looper.getMainLooper()).idle()
        // No script was loaded, the title stays empty, the page is not finishing and no activity
        // was started.
        assertEquals(before, loaded(activity))
        assertEquals("", title(activity))
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    companion object {
        /** A 1×1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
