/*
 * Shows the balance above three tabbed record lists and offers a recharge button. initData
 * registers with EventBus, fills the three titles and builds three record fragments through the
 * router with types empty, 1 and 2, then binds them to the tab strip and pager. Each title index
 * matches its fragment index. The balance is never fetched here: it is filled when a record
 * fragment posts BalanceEvent after parsing a page. The EventBus subscription ends in onDestroy.
 */
package cc.alvador.chejinjia.user.balance

import android.os.Bundle
import android.support.v4.app.Fragment
import cc.alvador.chejinjia.common.provider.IUserService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.event.BalanceEvent
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_account.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/user/account")
class AccountActivity : MyBaseActivity() {
    private val fragments = ArrayList<Fragment>()
    private val titles = arrayOfNulls<String>(3)
    override fun getLayoutID(): Int {
        return R.layout.activity_account
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        EventBus.getDefault().register(this)
        titles[0] = "账户明细"
        titles[1] = "消费"
        titles[2] = "充值"

        fragments.add(createRecordFragment(""))
        fragments.add(createRecordFragment("1"))
        fragments.add(createRecordFragment("2"))
        tabRecord.setViewPager(vpRecord, titles, this, fragments)
    }


    override fun initListener() {
        super.initListener()
        // The user service may be missing or may return no route, and the safe calls then skip
        // navigation.
        tvRecharge.onThrottledClick {
            RouteService.getService(IUserService::class.java)
                ?.toRechargePage("account")
                ?.navigate(this)
        }
    }

    /**
     * The cast assumes the route resolves to a Fragment, which AccountRecordFragment declares for
     * this path.
     */
    private fun createRecordFragment(type: String) =
        RouteBuilder("/user/accountRecordDetail")
            .withString("type", type)
            .navigate(this) as Fragment

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onUpdateBalanceEvent(event: BalanceEvent) {
        // Shows the balance string as received after a ￥ sign, e.g. 12.50 becomes ￥12.50.
        tvBalance.text = "￥${event.balance}"
    }
}
