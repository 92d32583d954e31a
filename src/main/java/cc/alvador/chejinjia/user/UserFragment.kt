/*
 * Builds the user profile screen from two sources: cached user info read once in initView, and
 * account totals fetched from AccountApi in onVisible. The fragment registers with EventBus in
 * initData and unregisters in onDestroyView, so balance and real-name events update the labels on
 * the main thread while it is registered. The userInfo field holds the cached profile. The account
 * fetch and the real-name event both write authTrueName changes back to UserPrefs. Click handlers
 * open other screens, some through services looked up at click time.
 */
package cc.alvador.chejinjia.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.common.view.base.MyBaseFragment
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.chejinjia.user.event.BalanceEvent
import cc.alvador.chejinjia.user.event.RealNameEvent
import cc.alvador.chejinjia.user.model.AccountSummary
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils
import com.alibaba.android.arouter.facade.annotation.Route
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/user/user")
class UserFragment : MyBaseFragment() {

    /**
     * Stays null until the cache load in initView succeeds; every use goes through ?.also, so
     * clicks and updates that need it do nothing until then.
     */
    private var userInfo: UserInfo? = null

    override fun getLayoutID(): Int = R.layout.fragment_user

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        EventBus.getDefault().register(this)
    }

    override fun initListener() {
        super.initListener()
        // Binds a throttled click listener to the view with this id
        fun Int.click(action: () -> Unit) = view!!.findViewById<View>(this).onThrottledClick { action.invoke() }

        R.id.flRealName.click {
            userInfo?.also {
                // Only authTrueName 0 opens the real-name flow; once verified (or any other value)
                // the click is ignored.
                if (it.authTrueName == 0) {
                    RouteBuilder("/user/realName").navigate(activity!!)
                }
            }
        }

        R.id.llbalance.click {
            RouteBuilder("/user/account").navigate(activity!!)
        }

        R.id.llQuote.click {
            // If getService returns null the safe calls end the chain and the click does nothing.
            RouteService.getService(IRecordService::class.java)?.toQuoteRecord()?.navigate(activity!!)
        }

        R.id.llDeal.click {
            RouteService.getService(IRecordService::class.java)?.toDealSuccessRecord()?.navigate(activity!!)
        }

        R.id.llQuery.click {
            RouteService.getService(IRecordService::class.java)?.toQueryRecord()?.navigate(activity!!)
        }

        R.id.llVehicleInsuranceStatistics.click {
            // The page URL is the web base URL plus a fixed path segment, with the bgTitle colour
            // passed for the title bar.
            RouteService.getService(IH5Service::class.java)
                    ?.toH5Activity(UrlConfig.getWebBaseUrl() + "insuranceStatistics/", ResourceUtils.getColor(R.color.bgTitle))
                    ?.navigate(activity!!)
        }

        R.id.llMyTeam.click {
            RouteService.getService(IH5Service::class.java)
                    ?.toH5Activity(UrlConfig.getWebBaseUrl() + "myTeam/", ResourceUtils.getColor(R.color.bgTitle))
                    ?.navigate(activity!!)
        }

        R.id.llSetting.click {
            RouteBuilder("/user/setting").navigate(activity!!)
        }

        R.id.llProblem.click {
            RouteService.getService(IH5Service::class.java)
                    ?.toH5Activity(UrlConfig.getWebBaseUrl() + "QA/", ResourceUtils.getColor(R.color.bgTitle))
                    ?.navigate(activity!!)
        }
    }

    override fun initView() {
        super.initView()
        // The emitted empty string is ignored by UserInfoMapper; if it throws because no user is
        // cached, RxJava routes the error to the second lambda, which logs the user out.
        Observable.just("")
                .map(UserInfoMapper)
                .applySchedulers()
                .subscribe({
                    userInfo = it

                    view!!.findViewById<CustomTextView>(R.id.tvPhone).text = it.phone
                    view!!.findViewById<CustomTextView>(R.id.tvName).text = it.name + " · " + it.shop_name
                    // Only value 1 changes the label and hides the icon; other values keep the
                    // layout's defaults.
                    if (it.authTrueName == 1) {
                        view!!.findViewById<CustomTextView>(R.id.tvRealName).text = "已实名认证"
                        goneViews(view!!.findViewById<ImageView>(R.id.ivRealName))
                    }
                }) { LogoutHelper.logout(activity, "加载缓存数据失败", true) }.disposeWith(this)
    }


    override fun onVisible() {
        super.onVisible()
        loadAccountData()
    }

    private fun loadAccountData() {
        AccountApi.buildMyCenter()
                .bindLifecycle(this)
                .execute(object : ModelCallback<AccountSummary>(AccountSummary::class.java) {
                    override fun onSuccess2(data: AccountSummary) {
                        showAccountStats(data)
                    }
                })
    }

    private fun showAccountStats(summary: AccountSummary) {
        // Zero is shown as "0.00" because Float.toString would print "0.0"; other values print
        // as-is, e.g. 12.5f shows "12.5".
        if (summary.account == 0f) {
            view!!.findViewById<CustomTextView>(R.id.tvBalance).text = "0.00"
        } else {
            view!!.findViewById<CustomTextView>(R.id.tvBalance).text = summary.account.toString()
        }

        if (summary.authTrueName == 1) {
            view!!.findViewById<CustomTextView>(R.id.tvRealName).text = "已实名认证"
            goneViews(view!!.findViewById<ImageView>(R.id.ivRealName))
        }

        // Writes to UserPrefs only when the server's authTrueName differs from the cached one, so
        // the cache follows the server.
        userInfo?.also {
            if (it.authTrueName != summary.authTrueName) {
                it.authTrueName = summary.authTrueName
                UserPrefs.setUserInfo(it)
            }
        }

        // Shows unexpired over total, e.g. 3 unexpired of 10 quotes displays "3/10"; the query
        // label likewise shows successes over total.
        view!!.findViewById<CustomTextView>(R.id.tvQuoteNum).text = "${summary.qouteUnexpiredCount}/${summary.qouteCount}"
        view!!.findViewById<CustomTextView>(R.id.tvDealNum).text = summary.qouteFinishedCount.toString()
        view!!.findViewById<CustomTextView>(R.id.tvQueryNum).text = "${summary.querySuccessCount}/${summary.queryCount}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initData; without it, events arriving after the view is
        // gone would reach handlers that dereference view!!.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateBalanceEvent(event: BalanceEvent) {
        // Uses the event's string directly, without the "0.00" formatting applied in
        // showAccountStats.
        view!!.findViewById<CustomTextView>(R.id.tvBalance).text = event.balance
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthenticationRealNameSuccessEvent(event: RealNameEvent) {
        // Marks the user verified, takes the new name from the event, refreshes the labels and
        // persists the change; nothing happens if the cached info never loaded.
        userInfo?.also {
            it.authTrueName = 1
            it.name = event.name

            view!!.findViewById<CustomTextView>(R.id.tvName).text = it.name + " · " + it.shop_name

            view!!.findViewById<CustomTextView>(R.id.tvRealName).text = "已实名认证"
            goneViews(view!!.findViewById<ImageView>(R.id.ivRealName))

            UserPrefs.setUserInfo(it)
        }
    }
}
