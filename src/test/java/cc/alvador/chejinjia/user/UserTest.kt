/*
 * Drives the user screens under Robolectric and checks what each screen shows or sends against the
 * records in the stub server's store. Each test reaches its screen in one of two ways: from a
 * route through open, which follows the navigation and builds the started activity, or by hosting
 * a fragment in a bare FragmentActivity. Form screens are driven through type, which fills the
 * fields, taps submit and idles the main looper. type spaces its taps past the submit button's
 * throttle by way of the lastTap time they all share. The store is read and changed under
 * synchronized(store), and the tests that alter user fields, pay records or the password put them
 * back in a finally block.
 */
package cc.alvador.chejinjia.user

import android.app.Activity
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.helper.EnvironmentMode
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.IUserService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.h5.impl.CommonH5Activity
import cc.alvador.chejinjia.search.latestToast
import cc.alvador.chejinjia.user.balance.AccountActivity
import cc.alvador.chejinjia.user.balance.AccountRecordAdapter
import cc.alvador.chejinjia.user.event.RechargeSuccessEvent
import cc.alvador.chejinjia.user.feedback.FeedbackActivity
import cc.alvador.chejinjia.user.modifypwd.ModifyPasswordActivity
import cc.alvador.chejinjia.user.realname.RealNameActivity
import cc.alvador.chejinjia.user.recharge.RechargeActivity
import cc.alvador.chejinjia.user.recharge.RechargeAdapter
import cc.alvador.chejinjia.user.recharge.RechargeDialog
import cc.alvador.chejinjia.user.recharge.RechargeSuccessActivity
import cc.alvador.chejinjia.user.setting.SettingActivity
import cc.alvador.chejinjia.vehicle.clickRow
import cc.alvador.chejinjia.vehicle.signIn
import cc.alvador.lib.awaitMain
import cc.alvador.lib.pay.PayCallback
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import cc.alvador.chejinjia.launch.module.login.LoginActivity
import cc.alvador.chejinjia.user.about.AboutActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.SharedServer
import java.util.Locale

/** J44–J51: the mine tab and the screens it leads to, from their routes. */
@RunWith(AppTestRunner::class)
class UserTest {
    private val store = SharedServer.server.store
    /**
     * A getter, not a stored value: each access searches store.users again for uid 1001, so checks
     * see the record as the server last left it, and first throws if that user is absent.
     */
    private val me get() = store.users.first { it.uid == "1001" }

    @Before
    fun setUp() = signIn()

    /** Follows a route as a screen would and starts the activity it leads to. */
    private fun <T : Activity> open(route: RouteBuilder, type: Class<T>): ActivityController<T> {
        val app = RuntimeEnvironment.getApplication()
        route.navigate(app)
        // nextStartedActivity takes the next activity start the application recorded, and the
        // class check fails at once when the route led somewhere else.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume with the route's intent, so
        // its extras reach the screen.
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Time in milliseconds when type last finished a tap; it is 0 before the first call, so the
     * first call never waits.
     */
    private var lastTap = 0L

    /** Fills the fields and taps submit, a second after the last tap was handled (the button's throttle). */
    private fun type(activity: Activity, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, value) -> activity.findViewById<EditText>(id).setText(value) }
        // Waits out what is left of 1100 ms since the last tap: with lastTap at 5000 and now at
        // 5300 it sleeps 800 ms, and maxOf keeps the wait at zero once more time has passed.
        Thread.sleep(maxOf(0, lastTap + 1100 - System.currentTimeMillis()))
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // Idling runs the work the click posted, so a local validation toast exists when the
        // caller reads it; server replies may still need awaitMain.
        shadowOf(Looper.getMainLooper()).idle()
        // Stamped after the idle, so the next wait counts from when this tap was handled.
        lastTap = System.currentTimeMillis()
    }

    /**
     * Signs in straight through NetworkManager with the user's phone and the given password, with
     * no screen involved. ok stays null until a callback fires: onSuccess2 sets it to true and
     * onError2 sets it to false, and awaitMain holds the test until one of them has run.
     */
    private fun login(password: String): Boolean? {
        var ok: Boolean? = null
        NetworkManager.post("authorization").addParam("phone", me.phone).addParam("password", password)
                .execute(object : ModelCallback<UserInfo>(UserInfo::class.java) {
                    override fun onSuccess2(data: UserInfo) { ok = true }
                    override fun onError2(code: Int, message: String) { ok = false }
                })
        awaitMain { ok != null }
        return ok
    }

    /**
     * Hosts the mine tab from IUserService in a bare activity and compares its counters with
     * values computed from the store. It then follows the Q&A and real-name entries, and a valid
     * real-name submit must update both the store and the label on the tab already shown.
     */
    @Test
    fun mineTabShowsTheServersNumbersAndARealNameRefreshesIt() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val tab = RouteService.getService(IUserService::class.java)!!.getUserView(host.get())
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.userVisibleHint = true
        val view = tab.view!!
        fun shown(id: Int) = view.findViewById<TextView>(id).text.toString()
        // Quotes and query records are copied under one lock, so both counts come from the same
        // store state.
        val (quotes, queries) = synchronized(store) { store.quotes.filter { it.uid == "1001" } to store.queryRecords.filter { it.uid == "1001" } }
        // Counts quotes with status 10 or 20 that store.expired does not flag, over all of the
        // user's quotes: three quotes with status 10, 20 (expired) and 50 give "1/3".
        val quoteNum = "${quotes.count { (it.status == 10 || it.status == 20) && !store.expired(it) }}/${quotes.size}"
        try {
            // Waits on both fields because the tab fills them from server replies; the other
            // counters are then asserted directly.
            awaitMain { shown(R.id.tvQuoteNum) == quoteNum && shown(R.id.tvPhone) == me.phone }
            // The balance is compared as a Float's string, so a balance of 12 is expected as
            // "12.0".
            assertEquals(store.shop.balance.toFloat().toString(), shown(R.id.tvBalance))
            assertEquals(quotes.count { it.status == 50 }.toString(), shown(R.id.tvDealNum))
            // Successful queries (thirdSuccess == 1) over all of the user's queries.
            assertEquals("${queries.count { it.thirdSuccess == 1 }}/${queries.size}", shown(R.id.tvQueryNum))

            // the Q&A page lives on the web base address
            view.findViewById<View>(R.id.llProblem).performClick()
            // The fragment starts activities through its host, so the host's shadow records the H5
            // page.
            val h5 = shadowOf(host.get()).nextStartedActivity
            assertEquals(CommonH5Activity::class.java.name, h5.component!!.className)
            assertEquals(UrlConfig.getWebBaseUrl() + "QA/", h5.getStringExtra("indexUrl"))

            view.findViewById<View>(R.id.flRealName).performClick()
            val next = shadowOf(host.get()).nextStartedActivity
            assertEquals(RealNameActivity::class.java.name, next.component!!.className)
            val screen = Robolectric.buildActivity(RealNameActivity::class.java, next).setup().get()
            // A 16-character identity is refused before any request; the name rule is then tried
            // with a full 18-character identity.
            type(screen, R.id.etName to "王明", R.id.etIdentity to "1101051949123100")
            assertEquals("身份证号不满18位", latestToast())
            type(screen, R.id.etName to "Wang", R.id.etIdentity to "11010519491231002X")
            assertEquals("姓名只能是中文", latestToast())
            // Neither refused form reached the server, so the user is still unverified.
            assertEquals(0, me.authTrueName)

            type(screen, R.id.etName to "王明", R.id.etIdentity to "11010519491231002X")
            // The screen finishes only after the server has accepted the valid pair.
            awaitMain { screen.isFinishing }
            assertEquals(1, me.authTrueName)
            // The tab is not reopened, so the new label shows that the result reached the tab
            // already on screen.
            assertEquals("已实名认证", shown(R.id.tvRealName))
        } finally {
            // Clears the verification this test created, so the user is unverified again for other
            // tests.
            synchronized(store) { me.authTrueName = 0; me.trueName = ""; me.identity = "" }
            host.destroy()
        }
    }

    /**
     * Opens the account screen by route and reads each record tab's adapter: tab 0 holds types 710
     * and 720, tab 1 only 720 and tab 2 only 710.
     */
    @Test
    fun accountTabsListTheirRecordsAndShowEmptyWhenThereAreNone() {
        val screen = open(RouteBuilder("/user/account"), AccountActivity::class.java)
        val pager = screen.get().findViewById<ViewPager>(R.id.vpRecord)
        fun tab(index: Int): View {
            pager.currentItem = index
            shadowOf(Looper.getMainLooper()).idle()
            return (pager.adapter as FragmentPagerAdapter).getItem(index).view!!
        }
        fun types(index: Int) = (tab(index).findViewById<RecyclerView>(R.id.rvList).adapter as AccountRecordAdapter).data.map { it.type }
        // A copy of the pay records, put back in the finally block after the test empties the
        // list.
        val saved = synchronized(store) { store.payRecords.toList() }
        try {
            awaitMain { types(0).isNotEmpty() }
            assertEquals(setOf(710, 720), types(0).toSet())
            awaitMain { types(1).isNotEmpty() }
            assertEquals(setOf(720), types(1).toSet())
            awaitMain { types(2).isNotEmpty() }
            assertEquals(setOf(710), types(2).toSet())
            // Locale.ROOT keeps '.' as the separator: a balance of 12.5 is expected as "￥12.50".
            assertEquals("￥" + String.format(Locale.ROOT, "%.2f", store.shop.balance), text(screen.get(), R.id.tvBalance))

            // a recharge reloads the lists; an empty page shows the tab's empty view
            synchronized(store) { store.payRecords.clear() }
            // With the records gone, the event makes the tabs load again and receive an empty
            // list.
            EventBus.getDefault().post(RechargeSuccessEvent())
            val status = tab(2).findViewById<LayoutStatusView>(R.id.layoutStatusView)
            // The code reads child 0 of the status view as the shown empty layout and that
            // layout's child 1 as its message.
            awaitMain { status.getChildAt(0).visibility == View.VISIBLE }
            assertEquals("暂无收支记录", ((status.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).text.toString())
        } finally {
            // Restores the same records in the same order.
            synchronized(store) { store.payRecords.clear(); store.payRecords.addAll(saved) }
            screen.destroy()
        }
    }

    /**
     * Follows the recharge route built for an H5 caller and pays for the first option. It checks
     * the failed payment, then the paid path, reached through the activity's own callback.
     */
    @Test
    fun rechargeEndsUnpaidAndAPaidResultOpensTheSuccessPage() {
        val screen = open(RouteService.getService(IUserService::class.java)!!.toRechargePage("h5"), RechargeActivity::class.java)
        val recharge = screen.get()
        val list = recharge.findViewById<RecyclerView>(R.id.rvList)
        awaitMain { (list.adapter as RechargeAdapter).data.isNotEmpty() }
        // The order count before paying, so the one new order can be picked out afterwards.
        val orders = synchronized(store) { store.orders.size }
        try {
            clickRow(list, 0)
            val dialog = recharge.supportFragmentManager.fragments.first { it is RechargeDialog }
            // The dialog shows the amount of the first store option, which is the row just tapped.
            assertEquals("支付${store.options[0].money}元", dialog.view!!.findViewById<TextView>(R.id.tvMoney).text.toString())
            dialog.view!!.findViewById<View>(R.id.rlPay).performClick()
            // no wallet app here: Alipay answers unpaid and the screen says so
            awaitMain(30000) { ShadowToast.getLatestToast() != null && latestToast() == "充值失败" }
            // single() fails if the tap created no order or more than one.
            val order = synchronized(store) { store.orders.drop(orders).single() }
            assertEquals(3, order.payType)
            assertFalse(order.paid)
            assertTrue(shadowOf(recharge).nextStartedActivity == null)

            // a paid result, delivered by the test as the payer would deliver it
            val callback = RechargeActivity::class.java.getDeclaredField("payCallback").apply { isAccessible = true }.get(recharge) as PayCallback
            callback.onSuccess()
            // Started for a result, so the recharge screen hears when the success page closes.
            val started = shadowOf(recharge).nextStartedActivityForResult
            assertEquals(RechargeSuccessActivity::class.java.name, started.intent.component!!.className)
            // opened for an H5 page: coming back from the success page returns RESULT_OK to it
            shadowOf(recharge).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            // Even with RESULT_CANCELED coming back, the recharge screen finishes and hands
            // RESULT_OK to its caller.
            assertTrue(recharge.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(recharge).resultCode)
        } finally {
            screen.destroy()
        }
    }

    /**
     * Sets EnvironmentMode to 2, the mode whose version suffix is asserted, and restores the
     * previous mode in finally. Logout must then empty the token locally and on the server, clear
     * the local cache and open login.
     */
    @Test
    fun settingShowsTheVersionLeadsToAboutAndLogoutEndsTheSessionAndHeadsToLogin() {
        val mode = EnvironmentMode.mode
        EnvironmentMode.mode = 2
        // Kept so the test can check afterwards that the server dropped this token.
        val token = TokenHolder.getInstance().getToken()
        try {
            val setting = open(RouteBuilder("/user/setting"), SettingActivity::class.java).get()
            assertEquals("V${AppUtil.getVersionName()}－测试版", text(setting, R.id.tvVersion))
            setting.findViewById<View>(R.id.llAbout).performClick()
            awaitMain { shadowOf(setting).peekNextStartedActivity() != null }
            assertEquals(AboutActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
            // A probe entry whose disappearance shows that logout cleared the local cache.
            CacheProvider.localCache.putString("probe", "1", false)

            setting.findViewById<View>(R.id.btnLogout).performClick()
            // Waits on both sides: the local token emptied and the server's token set without it.
            awaitMain { TokenHolder.getInstance().getToken().isEmpty() && synchronized(store) { token !in store.tokens } }
            assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
            assertTrue(setting.isFinishing)
            assertEquals(null, CacheProvider.localCache.getString("probe"))
        } finally {
            EnvironmentMode.mode = mode
        }
    }

    /**
     * Tries the refused cases before the valid one. The wrong old password is refused only by the
     * server, so it needs awaitMain, and the screen must stay open afterwards.
     */
    @Test
    fun passwordChangeLetsOnlyTheNewPasswordSignIn() {
        val screen = open(RouteBuilder("/user/modifyPassword"), ModifyPasswordActivity::class.java).get()
        try {
            type(screen, R.id.etOldPwd to "", R.id.etNewPwd to "abc456")
            assertEquals("请输入旧密码", latestToast())
            type(screen, R.id.etOldPwd to "abc123", R.id.etNewPwd to "abcdef")
            assertEquals("密码不能为纯英文", latestToast())
            type(screen, R.id.etOldPwd to "wrong1", R.id.etNewPwd to "abc456")
            awaitMain { latestToast() == "原密码错误" }
            assertFalse(screen.isFinishing)

            type(screen, R.id.etOldPwd to "abc123", R.id.etNewPwd to "abc456")
            awaitMain { screen.isFinishing }
            // Checked straight against the server: the new password signs in and the old one is
            // refused.
            assertEquals(true, login("abc456"))
            assertEquals(false, login("abc123"))
        } finally {
            // Sets the stored password back to abc123, the old password this test started from.
            synchronized(store) { me.password = "abc123" }
        }
    }

    /**
     * An empty text is refused locally. A text stamped with nanoTime makes the posted suggestion
     * unique, and drop(before).single() demands exactly one new (uid, content) pair in the store.
     */
    @Test
    fun feedbackIsPostedAndAnEmptyOneRefused() {
        val screen = open(RouteBuilder("/user/feedback"), FeedbackActivity::class.java).get()
        val before = synchronized(store) { store.suggestions.size }
        type(screen, R.id.etContent to "")
        assertEquals("请输入您的意见", latestToast())
        val content = "反馈" + System.nanoTime()
        type(screen, R.id.etContent to content)
        awaitMain { screen.isFinishing }
        assertEquals("1001" to content, synchronized(store) { store.suggestions.drop(before).single() })
    }
}
