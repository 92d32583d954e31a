/*
 * Pages through the account records of one type and passes the balance to the host screen.
 * initData reads the routed type argument, and createRequest gives it to
 * AccountApi.buildPayRecords. Each parsed page returns its items to the base list and posts
 * BalanceEvent with the account value, which AccountActivity shows. A RechargeSuccessEvent reloads
 * from the first page.
 */
package cc.alvador.chejinjia.user.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerFragment
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.chejinjia.user.event.BalanceEvent
import cc.alvador.chejinjia.user.event.RechargeSuccessEvent
import cc.alvador.chejinjia.user.model.AccountRecordResponse
import cc.alvador.lib.route.RouteParams
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/user/accountRecordDetail")
class AccountRecordFragment :
    BaseRecyclerFragment<AccountRecordResponse, AccountRecordResponse.RecordItem>(
        AccountRecordResponse::class.java
    ) {
    //    账户报告类型：空-账户明细 1-消费 2-充值
    private var recordType = ""


    override fun createRequest(): RequestBuilder<*> =
        AccountApi.buildPayRecords(recordType)


    override fun createAdapter(): BaseQuickAdapter<AccountRecordResponse.RecordItem, *> =
        AccountRecordAdapter()


    /**
     * Appends the type to the server's next-page link so later pages keep the same filter, e.g.
     * ...?page=2 becomes ...?page=2&type=1. A null link ends paging.
     */
    override fun getNextUrl(data: AccountRecordResponse) =
        if (data.records.next_page_url == null) null else data.records.next_page_url + "&type=${recordType}"


    override fun parseItems(
        isRefresh: Boolean,
        data: AccountRecordResponse
    ): MutableList<AccountRecordResponse.RecordItem> {
        // Posted for every parsed page, on refresh or load-more, so the balance tracks the latest
        // response.
        EventBus.getDefault().post(BalanceEvent(data.account))
        return data.records.data
    }


    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        recordType = RouteParams(this).getString("type")
        EventBus.getDefault().register(this)
    }


    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // Replaces the default empty view with the pay-record one, inflated against this
        // fragment's root without being attached to it.
        findLayoutStatusView()
            .setEmptyLayout(
                LayoutInflater.from(activity)
                    .inflate(R.layout.layout_load_empty_pay_record, this.view as ViewGroup, false)
            )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onRechargeSuccessEvent(event: RechargeSuccessEvent) {
        loadFirstPage()
    }
}
