/*
 * Hosts a web statistics page and a native drop-down panel that chooses which business numbers the
 * page should show. The followed list arrives as a JSON route parameter and fills the adapter.
 * Once the page has loaded, and again whenever the panel is confirmed, the selected numbers go to
 * the page as a JSON array through a bridge call. Opening the panel snapshots the adapter data
 * into savedData, so closing without confirming puts the old selection back. The title reads 全部商机
 * or 关注商机 depending on how many rows are followed.
 */
package cc.alvador.chejinjia.home.business

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.LinearInterpolator
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.h5.base.DefaultH5Activity
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.reception.BusinessInfo
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.AnimUtils
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import cc.alvador.lib.widget.recyclerview.SideLineDecoration
import com.github.florent37.viewanimator.AnimationListener
import kotlinx.android.synthetic.main.activity_business_statistics.*
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/home/businessStatistics")
class BusinessStatisticsActivity : DefaultH5Activity() {

    /**
     * Set when the panel opens and cleared only when the closing animation stops, so a title tap
     * during the close does nothing.
     */
    private var isPanelExpanded = false

    /**
     * Gates the title tap. It turns true in onPageLoaded and afterwards follows the status view's
     * state.
     */
    private var editMode = false

    private val followAdapter: BusinessFollowAdapter = BusinessFollowAdapter(false)

    /**
     * Copy of the rows taken when the panel opens, put back into the adapter when the panel is
     * closed without confirming.
     */
    private var savedData: List<BusinessInfo> = mutableListOf()

    override fun getLayoutID(): Int =
        R.layout.activity_business_statistics

    override fun getUrl(): String =
        UrlConfig.getWebBaseUrl() + "BusinessStatistics/"

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // The "follow" route parameter holds a JSON list of BusinessInfo rows, and their isFollow
        // flags are the starting selection.
        val follow = RouteParams(this).getString("follow")
        followAdapter.setNewData(GsonUtils.fromJsonList(follow, BusinessInfo::class.java))
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // 标题栏
        val color = ResourceUtils.getColor(R.color.bgTitle)
        StatusBarUtils.setStatusBarColor(this, color)
        titleLayout.setBarColor(color)
        recyBusinessFollow.layoutManager = LinearLayoutManager(this)
        recyBusinessFollow.adapter = followAdapter
        recyBusinessFollow.addItemDecoration(
                SideLineDecoration().addBottomLine(10F, ResourceUtils.getColor(R.color.bgTitle))
        )
        refreshTitle()
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        // The panel may open only after this point, and the page receives the current selection at
        // once.
        editMode = true
        sendFollowNumbers()
    }

    override fun initListener() {
        super.initListener()
        // The panel can open only while the status view shows its content.
        layoutStatusView.setOnLayoutChangeListener { editMode = this == LayoutStatusView.STATE_CONTENT }
        llTitle.onThrottledClick {
            if (editMode) showFollowPanel();
        }
        followAdapter.setOnItemClickListener { _, _, position ->
            // 处理选中的问题
            followAdapter.data[position].isFollow = !followAdapter.data[position].isFollow
            // The row whose businessNumber is -1 acts as "all": its new flag is copied to every
            // row.
            if (followAdapter.data[position].businessNumber == -1) {
                // 全部商机
                followAdapter.data.forEach { it.isFollow = followAdapter.data[position].isFollow }
                followAdapter.notifyDataSetChanged()
            } else {
                // 如果条目变成了未选中 则讲全部商机变为未选中
                if (followAdapter.data[0].isFollow && !followAdapter.data[position].isFollow) {
                    followAdapter.data[0].isFollow = false
                    followAdapter.notifyItemChanged(0)
                }
                followAdapter.notifyItemChanged(position)
            }
        }
        ivClose.onThrottledClick {
            togglePanel(false)
        }
        // 点击布局 面板会自动关闭
        flBusinessFollow.onThrottledClick {
            togglePanel(false)
        }
        btnConfirm.onThrottledClick {
            togglePanel(true)
        }
    }

    private fun showFollowPanel() {
        // Stops a second open while the panel is showing, which would otherwise replace savedData
        // with the edited selection.
        if (isPanelExpanded) return;
        tvBusinessTitle.text = "关注商机"
        isPanelExpanded = true
        doAsync {
            // The JSON round trip yields new BusinessInfo objects, so later taps on the adapter
            // rows leave this copy unchanged. A null result falls back to an empty list.
            savedData = GsonUtils.fromJsonList(GsonUtils.toJson(followAdapter.data), BusinessInfo::class.java) ?: mutableListOf()
        }
        invisibleViews(titleLayout.getBackImageView(), titleLayout.getRightTextView())
        showViews(ivClose, btnConfirm, flBusinessFollow)
        // All five animations run together for 300 ms. The list fades in while sliding down from
        // one list height above, and the triangle turns half a circle.
        AnimUtils.animateView(recyBusinessFollow)
                .duration(300L).alpha(0F, 1F).interpolator(LinearInterpolator())
                .andAnimate(recyBusinessFollow).duration(300L).translationY(-recyBusinessFollow.height.toFloat(), 0F).interpolator(LinearInterpolator())
                .andAnimate(ivClose).duration(300L).alpha(0F, 1F).interpolator(LinearInterpolator())
                .andAnimate(btnConfirm).duration(300L).alpha(0F, 1F).interpolator(LinearInterpolator())
                .andAnimate(ivTriangle).duration(300L).rotation(0F, -180F).interpolator(LinearInterpolator())
                .start()
    }

    private fun togglePanel(send: Boolean) {
        // Confirm sends the current selection. The close icon and a background tap swap the
        // snapshot back in and send nothing.
        if (send) sendFollowNumbers() else followAdapter.setNewData(savedData);
        refreshTitle()
        AnimUtils.animateView(recyBusinessFollow)
                .duration(300L).alpha(1F, 0F).interpolator(LinearInterpolator())
                .andAnimate(recyBusinessFollow).duration(300L).translationY(0F, -recyBusinessFollow.height.toFloat()).interpolator(LinearInterpolator())
                .andAnimate(ivClose).duration(300L).alpha(1F, 0F).interpolator(LinearInterpolator())
                .andAnimate(btnConfirm).duration(300L).alpha(1F, 0F).interpolator(LinearInterpolator())
                .andAnimate(ivTriangle).duration(300L).rotation(-180F, 0F).interpolator(LinearInterpolator())
                .start().onStop(object : AnimationListener.Stop {
                    // The title views come back only after the panel has faded out, and then fade
                    // in over another 300 ms.
                    override fun onStop() {
                        isPanelExpanded = false
                        // 设置显示
                        invisibleViews(ivClose, btnConfirm, flBusinessFollow)
                        showViews(titleLayout.getBackImageView(), titleLayout.getRightTextView())
                        AnimUtils.animateView(titleLayout.getBackImageView())
                                .duration(300L).alpha(0F, 1F).interpolator(LinearInterpolator())
                                .andAnimate(titleLayout.getRightTextView()).duration(300L).alpha(0F, 1F).interpolator(LinearInterpolator())
                                .start()
                    }
                })
    }

    /**
     * 想H5发送消息
     */
    private fun sendFollowNumbers() {
        // When nothing is followed, every number is sent. For example, rows -1, 3 and 7 with only
        // 7 checked send [7], and with none checked they send [3, 7]. The -1 row is never sent.
        val followInfos = followAdapter.data.filter { it.isFollow }
        val sendAll = followInfos.isEmpty()
        val array = JSONArray()
        followAdapter.data.forEach {
            if (it.businessNumber == -1) return@forEach
            if (sendAll) array.put(it.businessNumber) else {
                if (it.isFollow) array.put(it.businessNumber)
            }
        }
        // With no bridge, nothing is sent.
        bridge?.executeJS("alvadorNecheStatisticsBusinessNumber", array.toString())
    }

    /**
     * 刷新标题
     */
    private fun refreshTitle() {
        if (isAllFollowed()) tvBusinessTitle.text = "全部商机" else tvBusinessTitle.text = "关注商机"
    }

    /**
     * 是否全选
     */
    private fun isAllFollowed(): Boolean {
        val followedItems = followAdapter.data.filter { it.isFollow }
        // True when none, all, or all but one of the rows are followed. With five rows, 0, 4 or 5
        // checked give true, while 3 gives false, so the title then reads 关注商机.
        return followedItems.isEmpty() || followedItems.size == followAdapter.data.size || followedItems.size == followAdapter.data.size - 1
    }

    /**
     * Left empty so the web page cannot replace this screen's title.
     */
    override fun setPageTitle(title: String) {}

    override fun getInitData(): String {
        return "default"
    }
}
