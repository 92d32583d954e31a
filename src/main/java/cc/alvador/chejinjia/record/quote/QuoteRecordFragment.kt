/*
 * One quote list page, created by the router for the detail path that the activity requests. The
 * base fragment drives loading: createRequest builds the request from sf, hphm and condition, and
 * parseItems handles each response. parseItems first passes the response's current_time and
 * vehicleInsuranceFlow to the adapter, then lets the base parse the items. As a result, expiry and
 * commission checks use the latest response values. A click on a row opens its detail through the
 * record service.
 */
package cc.alvador.chejinjia.record.quote

import android.os.Bundle
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.api.RecordApi
import cc.alvador.chejinjia.record.model.RecordResponse
import cc.alvador.chejinjia.record.base.BaseRecordFragment
import cc.alvador.lib.route.RouteService
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter

@Route(path = "/record/quoteRecordDetail")
class QuoteRecordFragment : BaseRecordFragment() {

    override fun createRequest(): RequestBuilder<*> {
        return RecordApi.quotedRequest(sf, hphm, condition)
    }

    override fun createAdapter(): BaseQuickAdapter<RecordResponse.RecordItem, *> {
        return QuoteRecordAdapter()
    }

    /**
     * Every response overwrites these adapter values, so all rows, old pages included, use the
     * most recently loaded time and flow.
     */
    override fun parseItems(isRefresh: Boolean, data: RecordResponse): MutableList<RecordResponse.RecordItem> {
        (getAdapter() as QuoteRecordAdapter).setCurrentTime(data.current_time)
        (getAdapter() as QuoteRecordAdapter).itemType = data.body.user.vehicleInsuranceFlow
        return super.parseItems(isRefresh, data)
    }

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        //空页面提示设置
        findLayoutStatusView().showEmpty(R.drawable.ic_record_load_empty_quote, "暂无报价", "车险、年检代办一键报价，一键分享");
    }

    override fun initListener() {
        super.initListener()
        // The position indexes the adapter data directly. If no IRecordService is found, the safe
        // call skips navigation. activity!! throws if the fragment is detached when the click
        // arrives.
        getAdapter().setOnItemClickListener({ adapter, view, position ->
            val item: RecordResponse.RecordItem = getAdapter().data[position]
            RouteService.getService(IRecordService::class.java)?.toRecordDetail(//订单详情服务
                                item.business_number,//业务编号
                                item.order_sn,//订单号
                                item.report_number,//报案号
                                item.source)//报价来源
                            ?.navigate(activity!!)
        })
    }

}
