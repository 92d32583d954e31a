/*
 * Shows the list of completed deals, filtered by the sf and hphm extras of the route that opened
 * the screen. createRequest builds the first-page request and getNextUrl extends each
 * server-supplied next-page link with the same filters. Both filters are read in initState, so a
 * request built before that would send empty strings. Tapping a row opens that record's report
 * through the record service, but only when its third-party query succeeded.
 */
package cc.alvador.chejinjia.record.deal

import android.os.Bundle
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.api.RecordApi
import cc.alvador.chejinjia.record.model.RecordResponse
import cc.alvador.chejinjia.record.model.RecordResponse.RecordItem
import cc.alvador.chejinjia.record.base.BaseRecordActivity
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * record/cc.alvador.chejinjia.record.deal.DealSuccessRecordActivity
 * record
 * 成交记录 Activity
 *
 */

@Route(path = "/record/dealSuccess")
class DealSuccessRecordActivity : BaseRecordActivity() {

  /**
   * Both stay empty until initState reads the route extras, and createRequest and getNextUrl
   * then send them as filters.
   */
  private var sf: String = ""
  private var hphm: String = ""

  /**
   * 创建 Adapter
   * @return BaseQuickAdapter<RecordItem, *>
   */
  override fun createAdapter(): BaseQuickAdapter<RecordItem, *> = DealRecordAdapter()

  /**
   * 创建 Request
   * @return RequestBuilder
   */
  override fun createRequest(): RequestBuilder<*> {
    // The condition "4" is the same value that getNextUrl appends as condition=4, so the first
    // page and later pages use one filter, and the two literals must change together.
    return RecordApi.quotedRequest(sf, hphm, "4")
  }

  /**
   * 处理下一页 url，子类需要根据情况进行必要的增减参数
   * @param data RecordResponse
   * @return String?
   */
  override fun getNextUrl(data: RecordResponse): String? {
    // Gives null when the server returns no next-page link; otherwise, with sf "A" and hphm "B", a
    // link ending in ?page=2 becomes ?page=2&condition=4&sf=A&hphm=B.
    return data.body.next_page_url?.let { "$it&condition=4&sf=$sf&hphm=$hphm" }
  }

  /**
   * 初始化状态（Intent等）
   * @param savedInstanceState Bundle?
   */
  override fun initState(savedInstanceState: Bundle?) {
    super.initState(savedInstanceState)
    RouteParams(this).apply {
      // Filled from the extras that RecordServiceImpl.toDealSuccessRecord puts under these same
      // keys.
      sf = getString("sf")
      hphm = getString("hphm")
    }
  }

  /**
   * 初始化数据（用于填充视图）
   * @param savedInstanceState Bundle?
   */
  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)
    // One color is shared by the status bar and the title bar, so the two match.
    val color = ResourceUtils.getColor(R.color.green07)
    //  更新状态栏
    StatusBarUtils.setStatusBarColor(this@DealSuccessRecordActivity, color)
    //  更新标题栏
    titleLayout.setTitle("成交").setBarColor(color)
    //  设置空视图
    findLayoutStatusView().showEmpty(R.drawable.ic_record_load_empty_deal, "暂无成交记录", "再努力努力")
  }

  /**
   * 初始化视图监听器（用于处理视图事件）
   */
  override fun initListener() {
    super.initListener()
    // The lambda's own parameters go unused, and the row is looked up by position in the
    // activity's adapter data.
    adapter.setOnItemClickListener { adapter, view, position ->
      //  打开记录详情
      openThirdPartyReport(this.adapter.data[position])
    }
  }

  private fun openThirdPartyReport(item: RecordItem) {
    // Only records whose third_success is 1 open a detail, and a tap on any other value does
    // nothing. If no record service is registered or it returns no route, the safe calls also do
    // nothing.
    if (item.third_success == 1) {
      RouteService.getService(IRecordService::class.java)
          ?.toRecordDetail(item.business_number, item.order_sn, item.report_number)?.navigate(this)
    }
  }
}
