/*
 * Loads one tab of query records, filtered by sf, hphm and condition plus a scope kept in
 * queryType: empty for store records, or "myself" for the user's own. createRequest and getNextUrl
 * both send this scope, so later pages match the first. Each parsed response pushes the user's
 * readMode up to QueryRecordActivity and decides whether the adapter hides user names. showAll and
 * showMine change the scope and reload when the view exists.
 */
package cc.alvador.chejinjia.record.query

import android.os.Bundle
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.chejinjia.record.R
import cc.alvador.chejinjia.record.api.RecordApi
import cc.alvador.chejinjia.record.model.RecordResponse
import cc.alvador.chejinjia.record.model.RecordResponse.RecordItem
import cc.alvador.chejinjia.record.base.BaseRecordFragment
import cc.alvador.lib.route.RouteService
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * record/cc.alvador.chejinjia.record.query.QueryRecordFragment
 * record
 * 查询记录详情 Fragment
 *
 */

@Route(path = "/record/queryRecordDetail")
class QueryRecordFragment : BaseRecordFragment() {

  //  查询类型，默认空=全部，myself=我的
  private var queryType = ""

  /**
   * 创建 Adapter
   * @return BaseQuickAdapter<RecordItem, *>
   */
  override fun createAdapter(): BaseQuickAdapter<RecordItem, *> = QueryRecordAdapter()

  /**
   * 创建 Request
   * @return RequestBuilder
   */
  override fun createRequest(): RequestBuilder<*> {
    return RecordApi.queryRecordRequest(sf, hphm, condition, queryType)
  }

  /**
   * 处理下一页 url，子类需要根据情况进行必要的增减参数
   * @param data RecordResponse
   * @return String?
   */
  override fun getNextUrl(data: RecordResponse): String? {
    // Same filters as createRequest plus the scope; for example, the myself scope appends
    // &queryType=myself, while the default scope appends an empty &queryType=.
    return data.body.next_page_url?.let { "$it&condition=${condition}&sf=$sf&hphm=$hphm&queryType=$queryType" }
  }

  /**
   * Side effects run only while the fragment is attached to QueryRecordActivity. Names are hidden
   * only for the store scope with readMode 1, so readMode 2 or the myself scope shows them.
   */
  override fun parseItems(isRefresh: Boolean, response: RecordResponse): MutableList<RecordItem> {
    (activity as? QueryRecordActivity)?.let { act ->
      act.applyReadMode(response.body.user.readMode)
      (getAdapter() as QueryRecordAdapter).setHideUserName(queryType.isEmpty() && response.body.user.readMode == 1)
    }
    return super.parseItems(isRefresh, response)
  }

  /**
   * 初始化数据（用于填充视图）
   * @param savedInstanceState Bundle?
   */
  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)
    findLayoutStatusView().showEmpty(R.drawable.ic_record_load_empty_query, "暂无记录", "车辆违章、估值、维修保养一键查询")
  }

  override fun initListener() {
    super.initListener()
    // A tap on a record whose third_success is not 1 is ignored.
    getAdapter().setOnItemClickListener { adapter, view, position ->
      getAdapter().data[position].let { item ->
        //  查询成功直接打开详情
        if (item.third_success == 1) {
          RouteService.getService(IRecordService::class.java)
              ?.toRecordDetail(item.business_number, item.order_sn, item.report_number)?.navigate(activity!!)
        }
      }
    }
  }

  /**
   * 显示所有记录
   */
  fun showAll() {
    this.queryType = ""
    // Before the view exists only queryType changes, and any later request reads it through
    // createRequest.
    if (isViewCreatedState()) {
      findLayoutStatusView().showLoadingLayout()
      loadFirstPage()
      (getAdapter() as QueryRecordAdapter).setHideUserName(true)
    }
  }

  /**
   * 显示当前用户的历史记录
   */
  fun showMine() {
    // Selects the user's own records, and the adapter shows user names for this scope.
    this.queryType = "myself"
    if (isViewCreatedState()) {
      findLayoutStatusView().showLoadingLayout()
      loadFirstPage()
      (getAdapter() as QueryRecordAdapter).setHideUserName(false)
    }
  }
}
