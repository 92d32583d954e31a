/*
 * Shows the tags attached to one vehicle, split into the current user's own tags and colleagues'
 * tags. Users can add or delete their own tags and like or unlike colleagues' tags. The sf and
 * hphm route parameters and the cached user id are read in initState; initView then loads the
 * list, and renderTagList sorts each item by comparing its userId with the cached id. Each
 * successful add, delete or like call sets RESULT_OK and edits the matching adapter's list in
 * place instead of reloading.
 */
package cc.alvador.chejinjia.vehicle.tag

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.UserPost
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.observable.ObservableList
import cc.alvador.lib.route.RouteParams
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_customer_tag.*

/**
 * 用户标签列表界面
 */
@Route(path = "/vehicle/customerTag")
class VehicleTagActivity : MyBaseActivity() {

    /**
     * 路由参数 sf
     */
    private var sfCode = ""

    /**
     * 车牌号
     */
    private var plateNumber = ""

    /**
     * 当前用户userId
     */
    private var userId = ""

    /**
     * 标签数据
     */
    private val tagMineAdapter = VehicleTagAdapter()
    // Both lists use the same adapter type; which one holds an item decides whether its icon click
    // deletes the tag or toggles a like.
    private val tagColleagueAdapter = VehicleTagAdapter()

    /**
     * 新增标签窗
     */
    private val addTagDialog = AddTagDialog()

    /**
     * 布局ID
     */
    override fun getLayoutID() = R.layout.activity_customer_tag

    /**
     * 初始化数据状态
     * @param savedInstanceState Bundle?
     */
    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        val params = RouteParams(this)
        sfCode = params.getString("sf")
        plateNumber = params.getString("hphm")
        // If no user info is cached, the !! throws inside map, which sends control to the error
        // branch and logs the user out.
        Observable.just("")
            .map { UserPrefs.getUserInfo()!! }
            .applySchedulers()
            .subscribe({
                userId = it.uid
            }, {
                LogoutHelper.logout(this, "加载缓存数据失败", true)
            }).disposeWith(this)
    }

    /**
     * 初始化数据
     * @param savedInstanceState Bundle?
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // FlexboxLayoutManager lets the tag chips wrap into rows instead of one column.
        rvTagMine.layoutManager = FlexboxLayoutManager(this)
        rvTagMine.adapter = tagMineAdapter
        rvTagColleague.layoutManager = FlexboxLayoutManager(this)
        rvTagColleague.adapter = tagColleagueAdapter
    }

    /**
     * 初始化监听
     */
    override fun initListener() {
        super.initListener()
        // 添加新标签
        tvAddTag.onThrottledClick { addTagDialog.show(supportFragmentManager) }
        // 新标签已填写
        addTagDialog.setOnTagAddedListener {
            // Trims the outer whitespace, then removes embedded newlines, so "  a\nb " becomes
            // "ab"; input made only of spaces or line breaks ends up empty and shows a toast
            // instead of sending a request.
            val tag = it.trim().replace("\n", "")
            if (tag.isEmpty()) {
                showToastRes(R.string.vehicle_tag_input_not_all_space_or_line_break)
            } else {
                addTag(tag)
            }
        }
        // 删除本人标签
        tagMineAdapter.setOnItemChildClickListener { _, _, position ->
            deleteTag(tagMineAdapter.data[position].name)
        }
        // 点赞/取消点赞同事标签
        tagColleagueAdapter.setOnItemChildClickListener { _, _, position ->
            tagColleagueAdapter.data[position].run {
                // Passes the opposite of the current state, so each click toggles the like.
                updateTagLike(name, !isLike)
            }
        }
    }

    /**
     * 初始化界面
     */
    override fun initView() {
        super.initView()
        requestTagList()
    }

    /**
     * 请求标签列表
     */
    private fun requestTagList() {
        // The loading layout is replaced by the content on success or by the server message on
        // failure.
        layoutStatusView.showLoadingLayout()
        VehicleApi.getVehicleTags(sfCode, plateNumber).bindLifecycle(this).execute(
            object : ListCallback<UserPost>(UserPost::class.java) {
                override fun onSuccess(data: List<UserPost>) {
                    renderTagList(data)
                    layoutStatusView.showContent()
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    layoutStatusView.showError(message)
                }
            })
    }

    /**
     * 渲染标签列表
     */
    @Suppress("SpellCheckingInspection")
    private fun renderTagList(list: List<UserPost>) {
        val mineList = ObservableList<UserPost>()
        val colleagueList = ObservableList<UserPost>()
        list.forEach {
            // Tags whose creator matches the cached id are flagged so the adapter draws them with
            // a close icon instead of a like icon.
            if (it.userId == userId) {
                mineList.add(it)
                it.isCurrentUserCreate = true
            } else {
                colleagueList.add(it)
                // 判断 likes 字段是否包含当前用户ID，设置点赞状态
                if (it.likes.contains(userId)) {
                    it.isLike = true
                }
            }
        }
        // Replaces both lists whole, so any local edits made before a reload are discarded.
        tagMineAdapter.setNewData(mineList)
        tagColleagueAdapter.setNewData(colleagueList)
    }

    /**
     * 新增标签
     * @param tag String
     */
    private fun addTag(tag: String) {
        VehicleApi.addVehicleTag(sfCode, plateNumber, tag).bindLifecycle(this)
            .execute(object : MessageCallback() {
                override fun onMessage(msg: String) {
                    // RESULT_OK tells the calling screen that this vehicle's tags changed.
                    setResult(RESULT_OK)
                    UserPost().let {
                        it.name = tag
                        it.isCurrentUserCreate = true
                        // The new tag is built locally with only its name and owner flag and put
                        // first; its weight and other fields keep UserPost defaults until the list
                        // is loaded again.
                        tagMineAdapter.data.add(0, it)
                    }
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    showToast(message)
                }
            })
    }

    /**
     * 删除标签
     * @param tag String
     */
    private fun deleteTag(tag: String) {
        VehicleApi.deleteVehicleTag(sfCode, plateNumber, tag).bindLifecycle(this)
            .execute(object : MessageCallback() {
                override fun onMessage(msg: String) {
                    setResult(RESULT_OK)
                    // Tags are matched by name, and only the first match is removed.
                    tagMineAdapter.data.find { it.name == tag }?.let {
                        tagMineAdapter.data.remove(it)
                    }
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    showToast(message)
                }
            })
    }

    /**
     * 更新标签点赞状态
     * @param tag String
     * @param like Boolean
     */
    private fun updateTagLike(tag: String, like: Boolean) {
        VehicleApi.updateVehicleTag(sfCode, plateNumber, tag).bindLifecycle(this)
            .execute(object : MessageCallback() {
                override fun onMessage(msg: String) {
                    setResult(RESULT_OK)
                    // The weight moves one step in the direction of the new state, e.g. an unliked
                    // tag with weight 3 becomes liked with weight 4.
                    tagColleagueAdapter.data.find { it.name == tag }?.let {
                        if (like) {
                            it.isLike = true
                            it.weight++
                        } else {
                            it.isLike = false
                            it.weight--
                        }
                        // Writes the changed object back at its own index in the adapter's list.
                        tagColleagueAdapter.data[tagColleagueAdapter.data.indexOf(it)] = it
                    }
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    showToast(message)
                }
            })
    }
}
