/*
 * Shows the paged notice list at route /home/notice, supplying the base recycler activity with the
 * request, the adapter, the next-page URL and the items of each NoticePage. Tapping an unread
 * notice sends a read request and, on success, flips its is_read flag and redraws that row.
 */
package cc.alvador.chejinjia.home.notice

import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.api.HomeRequests
import cc.alvador.chejinjia.home.reception.NoticePage
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import cc.alvador.lib.widget.recyclerview.SideLineDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/home/notice")
class NoticeActivity : BaseRecyclerActivity<NoticePage, NoticePage.Notice>(NoticePage::class.java) {
    override fun createRequest(): RequestBuilder<*> {
        return HomeRequests.noticeRequest()
    }

    override fun createAdapter(): BaseQuickAdapter<NoticePage.Notice, *> {
        return NoticeAdapter()
    }

    override fun getNextUrl(data: NoticePage): String? {
        return data.next_page_url
    }

    /**
     * The refresh flag is ignored, and each page's data list is returned as it is.
     */
    override fun parseItems(refresh: Boolean, data: NoticePage): List<NoticePage.Notice> {
        return data.data
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.bgTitle))
        titleLayout.setTitle("小秘书")

        getRecyclerView().addItemDecoration(SideLineDecoration().addTopLine(10f, ResourceUtils.getColor(R.color.bgGray)))
        findLayoutStatusView().showEmpty(R.drawable.ic_business_load_empty_business, "暂无数据", "")
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data[position].apply {
                // The position is captured at tap time and reused by the callback to redraw that
                // row.
                markAsRead(this, position)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent delivered to the existing activity calls refreshData, so the list is
        // requested again.
        refreshData()
    }

    /**
     * 点击消息，标记为已读
     */
    private fun markAsRead(bean: NoticePage.Notice, position: Int) {
        // Notices already marked read send no request.
        if (bean.is_read == 1) {
            return
        }

        // The request is bound to the activity lifecycle. On success the local flag is set and
        // only the tapped row is rebound, so its red dot updates. Failures show the server message
        // as a toast after the base error handling.
        HomeRequests.noticeReadRequest(bean.id)
                .bindLifecycle(this@NoticeActivity)
                .execute(object : MessageCallback() {
                    override fun onMessage(msg: String) {
                        bean.is_read = 1
                        adapter.notifyItemChanged(position)
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        showToast(message)
                    }
                })
    }
}
