/*
 * Robolectric tests of the launch flow, run against the shared stub server. They cover which
 * screen the splash picks (guide, login, main or advert), the guide pages, advert caching and the
 * login dialog. splash() resets the activity stack, the token, the advert cache and the stored
 * guide version, launches SplashActivity from the launcher intent and returns the next activity
 * start it makes. token() mints a valid token straight from the store for the session's phone.
 * tearDown closes every activity and clears the token, so each test begins signed out.
 */
package cc.alvador.chejinjia.launch

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.application.MyApplication
import cc.alvador.chejinjia.common.Session
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.launch.module.advert.AdvertActivity
import cc.alvador.chejinjia.launch.module.advert.AdvertLoadService
import cc.alvador.chejinjia.launch.module.guide.GuideActivity
import cc.alvador.chejinjia.launch.module.login.LoginActivity
import cc.alvador.chejinjia.launch.module.login.LoginDialog
import cc.alvador.chejinjia.launch.module.splash.SplashActivity
import cc.alvador.chejinjia.launch.prefs.PrefsStore
import cc.alvador.chejinjia.search.latestToast
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.awaitMain
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.share.alipay.AlipayShare
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.widget.indircator.IndicatorView
import com.yanzhenjie.album.Album
import kotlinx.android.synthetic.main.activity_advert.*
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.dialog_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import cc.alvador.chejinjia.main.MainActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.SharedServer

@RunWith(AppTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SharedServer.server
    /**
     * The app's own version name serves both as the guide version marking the guide as seen and as
     * the version the server reports.
     */
    private val version = AppUtil.getVersionName()

    @After
    fun tearDown() {
        ActivityStack.getInstance().exit()
        TokenHolder.getInstance().clearToken()
    }

    /**
     * Issues a token for the user whose phone matches Session.PHONE, bound to the current uuid.
     * first throws if the store has no such user.
     */
    private fun token() = synchronized(server.store) {
        server.store.issue(server.store.users.first { it.phone == Session.PHONE }, UuidHolder.getInstance().getUuid()).token
    }

    /**
     * peekNextStartedActivity does not consume the start, but nextStartedActivity does. So each
     * call waits for one queued start and removes it, and consecutive calls return consecutive
     * screens.
     */
    private fun next(): Intent {
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Throws for an intent that has no explicit component.
     */
    private fun Intent.screen() = component!!.className

    /** Starts the app at its launcher with this token and guide version; returns the screen it goes to. */
    private fun splash(token: String, guide: String, keepAdvert: Boolean = false): Intent {
        // Screens left open by an earlier step would otherwise stay on the stack alongside the new
        // splash.
        ActivityStack.getInstance().exit()
        // The reported latest version equals the installed one, with an empty byte array as its
        // package.
        server.setLatestVersion(version, ByteArray(0))
        TokenHolder.getInstance().setToken(token)
        // Clearing the global cache drops any cached advert. keepAdvert skips this so a bitmap
        // cached earlier can send the splash to the advert screen.
        if (!keepAdvert) CacheProvider.globalCache.clear()
        PrefsStore.setGuideVersion(guide)
        // The wait ensures the splash reads the new guide version rather than the previous one.
        awaitMain { PrefsStore.getGuideVersion() == guide }
        // Using the launcher intent starts the splash exactly as the home screen would.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return next()
    }

    @Test
    fun theAppStartsAtTheSplashWithItsLibrariesSetUp() {
        assertTrue(app is MyApplication)
        assertEquals(SplashActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.screen())
        assertEquals("wx0000000000000000", WeChatPay.appId)
        assertEquals("2000000000000000", AlipayShare.appId)
        assertNotNull(Album.getAlbumConfig().albumLoader)
        assertNotNull(RouteService.getService(ILaunchService::class.java))
    }

    @Test
    fun withoutATokenTheSplashGoesToTheGuideOnANewVersionElseToLogin() {
        // A stored guide version of 0.0.1 differs from the app's version, so the guide is shown.
        // The same version as the app skips it and goes to login.
        assertEquals(GuideActivity::class.java.name, splash("", "0.0.1").screen())
        assertEquals(LoginActivity::class.java.name, splash("", version).screen())
    }

    @Test
    fun aSavedTokenIsRenewedOnTheWayToMainAndARejectedOneIsCleared() {
        val old = token()
        assertEquals(MainActivity::class.java.name, splash(old, version).screen())
        // The splash exchanged the saved token for a new one, and the server knows the new one.
        assertNotEquals(old, TokenHolder.getInstance().getToken())
        assertTrue(server.store.tokens.containsKey(TokenHolder.getInstance().getToken()))

        val uuid = UuidHolder.getInstance().getUuid()
        // The seeded value proves the rejection path clears cached local data, not just the token.
        CacheProvider.localCache.putString("home_update_time", "9", false)
        assertEquals(LoginActivity::class.java.name, splash("not-a-token", version).screen())
        // The token is cleared only after the login screen has been started, so the test waits for
        // it.
        awaitMain { TokenHolder.getInstance().getToken() == "" }
        assertNotEquals(uuid, UuidHolder.getInstance().getUuid())
        assertNull(CacheProvider.localCache.getString("home_update_time"))
    }

    @Test
    fun theGuideShowsThreePagesAndItsLastButtonStoresTheVersion() {
        // The guide is built from the intent the splash produced, so it gets the same extras as in
        // real use.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, splash("", "0.0.1")).setup().get()
        assertEquals(3, guide.vpGuide.adapter!!.count)
        assertEquals(View.INVISIBLE, guide.ivLaunch.visibility)
        guide.vpGuide.currentItem = 2
        // The launch button stays invisible until the last of the three pages, index 2, is
        // current.
        assertEquals(View.VISIBLE, guide.ivLaunch.visibility)
        guide.ivLaunch.performClick()
        assertEquals(LoginActivity::class.java.name, next().screen())
        assertTrue(guide.isFinishing)
        // Tapping the last page's button stores the app's version, so the next splash skips the
        // guide.
        awaitMain { PrefsStore.getGuideVersion() == version }

        // With a valid token, the same button leads to main instead of login.
        TokenHolder.getInstance().setToken(token())
        val signedIn = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        signedIn.vpGuide.currentItem = 2
        signedIn.ivLaunch.performClick()
        assertEquals(MainActivity::class.java.name, next().screen())
    }

    @Test
    fun theServersAdvertIsCachedAndShownBeforeMain() {
        val token = token()
        // A signed-in splash goes to main and also starts the advert loader service, which
        // nextStartedService then takes off the queue.
        assertEquals(MainActivity::class.java.name, splash(token, version).screen())
        val loader = shadowOf(app).nextStartedService
        assertEquals(AdvertLoadService::class.java.name, loader.component!!.className)
        // The advert image is published only for this load and removed in finally, so other tests'
        // splashes find no advert.
        server.store.advert["img"] = server.baseUrl + "static/advert.png"
        try {
            // The service is run by hand with the intent the splash sent.
            Robolectric.buildService(AdvertLoadService::class.java, loader).create().startCommand(0, 1)
            awaitMain { PrefsStore.getAdvertBitmap() != null }
        } finally {
            server.store.advert.remove("img")
        }

        // The token in use is the one the earlier splash renewed. Keeping the cached bitmap makes
        // this splash pick the advert screen.
        val intent = splash(TokenHolder.getInstance().getToken(), version, keepAdvert = true)
        assertEquals(AdvertActivity::class.java.name, intent.screen())
        val advert = Robolectric.buildActivity(AdvertActivity::class.java, intent).setup().get()
        assertNotNull(advert.ivAdvert.drawable)
        // The advert screen shows the cached image and then moves on to main by itself.
        assertEquals(MainActivity::class.java.name, next().screen())
    }

    @Test
    fun loginChecksTheFormThenStoresTheSessionAndOpensMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, splash("", version)).setup().get()
        val dots = login.findViewById<IndicatorView>(R.id.indicatorView)
        dots.setIndicatorCount(2)  // a new count replaces the dots
        assertEquals(2, dots.childCount)
        // The dialog is added asynchronously, and single fails unless exactly one LoginDialog is
        // attached.
        login.findViewById<View>(R.id.btnLogin).performClick()
        awaitMain { login.supportFragmentManager.fragments.isNotEmpty() }
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<LoginDialog>().single()
        // Each attempt sets the password, taps login and waits for the given toast. The null check
        // keeps latestToast from running before any toast exists.
        fun submit(password: String, toast: String) {
            dialog.etPwd.setText(password)
            dialog.btnLogin.performClick()
            awaitMain { ShadowToast.getLatestToast() != null && latestToast() == toast }
            Thread.sleep(1100) // the button takes one tap a second
        }
        // With the phone still empty, the phone message comes first even though the password has
        // six characters.
        submit("abc123", "手机号码不能为空")
        // Types the phone on the dialog's own keypad by finding, in the four key rows, the
        // TextView whose text is each digit. first throws if a digit has no key.
        Session.PHONE.forEach { c ->
            listOf(R.id.flexGroup1, R.id.flexGroup2, R.id.flexGroup3, R.id.flexGroup4).map { dialog.phoneKeyboard.findViewById<ViewGroup>(it) }
                .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
                .first { it is TextView && it.text == c.toString() }.performClick()
        }
        assertEquals(Session.PHONE, dialog.etPhone.text.toString())
        // Three characters are below the minimum of six, so the check fails before any request.
        // The next try has a valid length and is refused for the wrong password.
        submit("abc", "密码不能小于6位")
        submit("abc999", "密码错误")
        // After the three failed attempts, login stays open and no token has been stored.
        assertFalse(login.isFinishing)
        assertEquals("", TokenHolder.getInstance().getToken())

        dialog.etPwd.setText(Session.PASSWORD)
        dialog.btnLogin.performClick()
        assertEquals(MainActivity::class.java.name, next().screen())
        assertTrue(login.isFinishing)
        // A correct password stores a token the server knows and the user's info, then records the
        // phone as the last one used.
        assertTrue(server.store.tokens.containsKey(TokenHolder.getInstance().getToken()))
        assertEquals(Session.PHONE, UserPrefs.getUserInfo()!!.phone)
        awaitMain { PrefsStore.getLastUserPhone() == Session.PHONE }
    }
}
