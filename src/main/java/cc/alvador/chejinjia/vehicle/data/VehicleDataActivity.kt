/*
 * Shows the detail screen for one vehicle passed in through route parameters, and lets the user
 * follow it, call its contacts, change its group, edit its info and open related pages. The
 * VehicleDetail read in initState is shared state: its vehicle part supplies the keys sent to
 * every VehicleApi call, and its topVehicleInfo part feeds the header that refreshVehicleInfo
 * redraws. Most network actions show a loading indicator and run through a callback bound to this
 * activity's lifecycle. Favorite and group changes write their results back into the shared object
 * before updating views. Edits made on other screens come back through onActivityResult, the
 * update helper's listener and an EventBus subscription that is registered in initState and
 * removed in onDestroy.
 */
package cc.alvador.chejinjia.vehicle.data

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cc.alvador.chejinjia.common.event.vehicle.UpdateModelIdEvent
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UpdateCollectStateEntity
import cc.alvador.chejinjia.vehicle.driver.ContactGroups.ContactGroup
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialog
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialogEntity
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.call.CallVehicleDriverDialog
import cc.alvador.chejinjia.vehicle.driver.ContactInfo
import cc.alvador.chejinjia.vehicle.driver.UserPost
import cc.alvador.chejinjia.vehicle.driver.VehicleDetail
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.chejinjia.vehicle.update.UpdateVehicleInfoResultDialog
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.DateUtils
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.ScreenUtils
import cc.alvador.lib.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_vehicle_data.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class VehicleDataActivity : MyBaseActivity() {

    /**
     * Assigned in initState and read by initData, the listeners and every request, so it must be
     * set before any of them runs; reading a lateinit before assignment throws.
     */
    private lateinit var vehicleIndex: VehicleDetail

    /**
     * Reused across clicks to show the contact list returned by loadCallList.
     */
    private val callHelper = CallVehicleDriverDialog()
    private val chooseDialog=BottomChooseDialog()
    /**
     * Built by showGroups in the same order as the dialog rows, so the select listener can map a
     * row index straight back to a group name.
     */
    private var groupList:ArrayList<BottomChooseDialogEntity>? = null
    /**
     * Opens the edit flow, receives its activity results and reports the updated info back through
     * setOnUpdateListener.
     */
    private val updateHelper= UpdateVehicleInfoResultDialog()

    override fun getLayoutID(): Int =R.layout.activity_vehicle_data

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        EventBus.getDefault().register(this)
        // The !! throws if the route did not pass a "vehicleIndex" extra, so this screen cannot
        // open without one.
        vehicleIndex = RouteParams(this).getSerializable<VehicleDetail>("vehicleIndex")!!
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.green07))
        // When isAddVehicle is 0, the owner and customer-tag entries are hidden; llVehicleTag
        // still opens the tag page if tags are shown.
        if (vehicleIndex.vehicle.isAddVehicle == 0) {
            goneViews(flOwner)//隐藏车主、客户标签入口
            goneViews(flCustomerTag)
        }
        refreshVehicleInfo()
        // An empty favoriteTime means the vehicle is not followed; updateFollowIcon and
        // toggleFavorite both rely on this.
        updateFollowIcon(vehicleIndex.vehicle.favoriteTime)
        showAddVehicleInfo(vehicleIndex.vehicle)
    }

    override fun initListener() {
        super.initListener()
        ivBack.onThrottledClick { finish() }//返回按钮
        ivVehicleFollow.onThrottledClick { //关注/取消关注车辆
            toggleFavorite()
        }
        ivVehicleCall.onThrottledClick { //呼叫车主
            loadCallList()
        }
        ivVehicleGroup.onThrottledClick {//车辆分组
            // The group button is shown only when showGroupButton is 1 (see refreshVehicleInfo),
            // and a visible button still needs editVehicleInfo to be non-zero before groups are
            // loaded.
            if (vehicleIndex.editVehicleInfo == 0) {//无编辑车辆信息权限
                showToastRes(R.string.vehicle_index_group_no_authority_to_operate)
            } else {
                loadGroups()
            }
        }
        chooseDialog.setSelectListener {//选择组别
            // The index is a row position in the dialog, and groupList holds those rows in the
            // same order.
            changeGroup(groupList!![it].text)
        }
        ivUpdateVehicleInfo.onThrottledClick { //修改车辆信息
            updateHelper.updateVehicleInfo(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm,this, supportFragmentManager)
        }
        flUpdateVehicleInfo.onThrottledClick { //修改车辆信息
            updateHelper.updateVehicleInfo(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm,this, supportFragmentManager)
        }
        flInfo.onThrottledClick {//车辆信息
            // The JSON string is passed to the H5 page as its parameter; with the safe calls,
            // nothing happens if no IH5Service is registered.
            val json=JSONObject()
            json.put("sf",vehicleIndex.vehicle.sf).put("hphm",vehicleIndex.vehicle.hphm)
            RouteService.getService(IH5Service::class.java)
                ?.toH5Activity(UrlConfig.getWebBaseUrl().plus("vehicleInfo/"),ResourceUtils.getColor(R.color.green07),json.toString())
                ?.navigate(this)
        }
        flModel.onThrottledClick {//车型车款
            val json=JSONObject()
            // modelId comes from vehicle, which onUpdateModelIdEvent keeps current, so this page
            // opens with the latest model.
            json.put("sf",vehicleIndex.vehicle.sf).put("hphm",vehicleIndex.vehicle.hphm).put("modelId",vehicleIndex.vehicle.modelId)
            RouteService.getService(IH5Service::class.java)
                ?.toH5Activity(UrlConfig.getWebBaseUrl().plus("chexingchekuan/"),ResourceUtils.getColor(R.color.green07),json.toString())
                ?.navigate(this)
        }
        flOwner.onThrottledClick {
            RouteBuilder("/vehicle/ownerAndDriver")
                .withString("sf",vehicleIndex.vehicle.sf)
                .withString("hphm",vehicleIndex.vehicle.hphm)
                .withString("brandImg",vehicleIndex.vehicle.brandImg)
                .navigate(this)
        }
        flEnterRecord.onThrottledClick {
            RouteBuilder("/vehicle/enterRecord")
                .withString("sf",vehicleIndex.vehicle.sf)
                .withString("hphm",vehicleIndex.vehicle.hphm)
                .navigate(this)
        }
        flCustomerTag.onThrottledClick {//客户标签
            // Request code 2001 must match the check in onActivityResult, or the tag list will not
            // reload when the tag page returns.
            VehicleRouter.customerTagRoute(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm)//客户标签设置页面
                .navigateForResult(this,2001)
        }
        llVehicleTag.onThrottledClick {//客户标签
            VehicleRouter.customerTagRoute(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm)
                .navigateForResult(this,2001)
        }

        // Only topVehicleInfo is updated here, so the header picks up the new brand image and
        // model name while vehicle keeps its old fields.
        updateHelper.setOnUpdateListener {//车辆信息更新
            vehicleIndex.topVehicleInfo.apply {
                brandImg=it.brandImg
                modelName=it.modelName
                hdzk=it.hdzk
            }
            refreshVehicleInfo()
        }
    }

    override fun initView() {
        super.initView()
        loadVehicleTags()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscription made in initState so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    private fun refreshVehicleInfo(){

        val topVehicleInfo=vehicleIndex.topVehicleInfo

        // The plate text is sf followed directly by hphm, with no separator.
        val sfhpm=StringBuilder()
        sfhpm.append(topVehicleInfo.sf)
            .append(topVehicleInfo.hphm)

        tvPlateNumber.text=sfhpm.toString()
        tvVehicleModel.text=VehicleTextFormatter.formatModelName(topVehicleInfo.modelName)
        ivVehicleIcon.loadImage(topVehicleInfo.brandImg,R.drawable.ic_common_vehicle_brand_default)
        // An empty groupName hides the group label; changeGroup shows it again once a group is
        // set.
        if (topVehicleInfo.groupName.isEmpty()){
            goneViews(tvVehicleGroup)
        }else{
            showViews(tvVehicleGroup)
            tvVehicleGroup.text=topVehicleInfo.groupName
        }

        tvVehicleInfo.text=VehicleTextFormatter.describeVehicle(topVehicleInfo)

        if (vehicleIndex.showGroupButton==1){
            showViews(ivVehicleGroup)
        }else{
            goneViews(ivVehicleGroup)
        }

    }

    /**
     * 更新关注状态图标
     */
    private fun updateFollowIcon(favoriteTime: String) {
        // The icon follows the string's emptiness only; its content is not parsed.
        if (favoriteTime.isEmpty()){
            ivVehicleFollow.loadImage(R.drawable.ic_vehicle_index_follow_false)
        }else{
            ivVehicleFollow.loadImage(R.drawable.ic_vehicle_index_follow_true)
        }
    }

    /**
     * 显示录入车辆信息
     */
    private fun showAddVehicleInfo(vehicle: VehicleListItem) {
        val addVehicleInfo=StringBuilder()
        // With no adder name the label is set to empty text, and the date is not shown either;
        // timeInt is formatted as yyyy-MM-dd.
        if (vehicle.userNameOfAddVehicle.isNotEmpty()) {//录入车辆添加人姓名
            addVehicleInfo.append("").append(vehicle.userNameOfAddVehicle)
                .append("").append(DateUtils.formatTimestamp(vehicle.timeInt, "yyyy-MM-dd"))
        }
        tvAddVehicleInfo.text = addVehicleInfo.toString()
    }

    /**
     * 关注/取消关注车辆
     */
    private fun toggleFavorite() {
        val vehicle=vehicleIndex.vehicle
        // The request asks for the opposite of the current state: "1" to follow when favoriteTime
        // is empty, "0" to unfollow otherwise.
        var favorite="0"
        if (vehicle.favoriteTime.isEmpty()){
            favorite="1"
        }
        if (vehicle.favoriteTime.isEmpty()){
            showLoading("")
        }else{
            showLoading("")
        }
        VehicleApi.setVehicleFavorite(vehicle.sf,vehicle.hphm,favorite)
            .bindLifecycle(this).execute(object : ModelCallback<UpdateCollectStateEntity>(UpdateCollectStateEntity::class.java){

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

                override fun onError2(code: Int, msg: String) {
                    super.onError2(code, msg)
                    showToast(msg)
                }

                override fun onSuccess2(data: UpdateCollectStateEntity) {
                    // Storing the server's favoriteTime makes the next tap send the opposite value
                    // and keeps the icon in step with the server.
                    vehicleIndex.vehicle.favoriteTime=data.favoriteTime
                    updateFollowIcon(data.favoriteTime)
                }
            })
    }

    /**
     * 加载联系人列表
     */
    private fun loadCallList() {
        showLoading("")
        // There is no onFinish override here, so the loading indicator is hidden separately in the
        // error and success branches.
        VehicleApi.getVehiclePhones(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm)
            .bindLifecycle(this).execute(object : ListCallback<ContactInfo>(ContactInfo::class.java){

                override fun onError2(code: Int, msg: String) {
                    super.onError2(code, msg)
                    hideLoading()
                    showToast(msg)
                }

                override fun onSuccess(list: List<ContactInfo>) {
                    hideLoading()
                    // An empty list shows a toast instead of opening an empty dialog.
                    if (list.isEmpty()){
                        showToast("暂无联系电话")
                    }else{
                        callHelper.showDriverList(list, supportFragmentManager)
                    }
                }
            })
    }

    /**
     * 加载车辆标签
     */
    private fun loadVehicleTags() {
        VehicleApi.getVehicleTags(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm)
            .bindLifecycle(this).execute(object : ListCallback<UserPost>(UserPost::class.java){
                override fun onSuccess(list: List<UserPost>) {
                    showTags(list)
                }
            })
    }

    /**
     * 显示车辆标签
     */
    private fun showTags(list: List<UserPost>) {
        // Tags are laid out on a single row: each tag is added while it still leaves room for the
        // "···" tag, and the first tag that does not fit is replaced by "···", which ends the
        // loop.
        if (list.isEmpty()){
            goneViews(divVehicleTag, llVehicleTag)
        }else{
            showViews(divVehicleTag, llVehicleTag)
            // Clears earlier tags, because this method runs again when the tag page returns a
            // result.
            llVehicleTag.removeAllViews()
            // The available width is the screen width minus the row's own side margins; for
            // example, 1080 px with 30 px on each side leaves 1020.
            var remainingWidth=(llVehicleTag.layoutParams as LinearLayout.LayoutParams).let {
                ScreenUtils.getScreenWidth() - it.leftMargin - it.rightMargin
            }//剩余宽度
            // Matches the 10 dp end margin that createTagView puts on each tag, because
            // measuredWidth does not include margins.
            val intervalWidth=DimenUtils.dpToPx(10f)//标签间距
            val moreTag=createTagView("···")//更多标签控件
            // The more tag is set to 14 dp text, larger than the 10 dp set by createTagView,
            // before it is measured, so its reserved width fits that larger text.
            moreTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            moreTag.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            val moreTagWidth=moreTag.measuredWidth//更多标签控件宽度

            for (index in list.indices){
                val view=createTagView(list[index].name)//标签控件
                view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
                val viewWidth=view.measuredWidth//标签控件宽度
                // Example with 1020 px left, 30 px spacing and a 60 px more tag: a 200 px tag
                // gives 1020-200-30-60=730, so it is added and 790 px remain; the test must stay
                // strictly above zero. If every tag fits, no more tag is added.
                if (remainingWidth-viewWidth-intervalWidth-moreTagWidth>0){//剩余宽度是否足够显示当前标签和更多标签
                    llVehicleTag.addView(view)
                    remainingWidth=remainingWidth-viewWidth-intervalWidth
                }else{
                    llVehicleTag.addView(moreTag)
                    break
                }
            }
        }
    }

    /**
     * 创建标签显示控件
     */
    private fun createTagView(text:String): TextView {
        val view=CustomTextView(this)
        // The 50 dp minimum width means short names still take up at least that much room in the
        // width calculation in showTags.
        view.minWidth=DimenUtils.dpToPx(50f)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        view.setTextColor(ResourceUtils.getColor(android.R.color.white))
        view.gravity=Gravity.CENTER
        view.setBackgroundResource(R.drawable.bg_vehicle_detail_tag)
        view.setPaddingRelative(DimenUtils.dpToPx(5f),0, DimenUtils.dpToPx(5f),0)
        view.text=text
        val layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(22f))
        // marginEnd exists only from API 17, so rightMargin is set as well to keep the spacing on
        // older versions.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.marginEnd = DimenUtils.dpToPx(10f)
        }
        layoutParams.rightMargin = DimenUtils.dpToPx(10f)
        view.layoutParams=layoutParams
        return view
    }

    /**
     * 加载分组列表
     */
    private fun loadGroups() {
        // The loading indicator is hidden in onFinish, which covers both success and error.
        showLoadingRes(R.string.common_loading)
        VehicleApi.getVehicleGroups()
            .bindLifecycle(this).execute(object : ListCallback<ContactGroup>(ContactGroup::class.java){

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

                override fun onSuccess(list: List<ContactGroup>) {
                    showGroups(list)
                }

                override fun onError2(code: Int, msg: String) {
                    super.onError2(code, msg)
                    showToast(msg)
                }
            })
    }

    /**
     * 显示分组列表
     */
    private fun showGroups(list: List<ContactGroup>) {
        // A new list is built on each load, so the dialog always reflects the latest server
        // groups.
        groupList= ArrayList()
        val groupName=vehicleIndex.topVehicleInfo.groupName
        for (element in list) {
            // The row is marked selected only when its name exactly equals the vehicle's current
            // group name.
            groupList!!.add(BottomChooseDialogEntity(element.name,groupName==element.name))
        }
        chooseDialog.setData(groupList!!)
        chooseDialog.show(supportFragmentManager)
    }

    /**
     * 修改分组组别
     */
    private fun changeGroup(group: String) {
        showLoadingRes(R.string.vehicle_index_group_loading_change)
        VehicleApi.setVehicleGroup(vehicleIndex.vehicle.sf,vehicleIndex.vehicle.hphm,group)
            .bindLifecycle(this).execute(object : MessageCallback() {

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

                // On success, the new group is saved into topVehicleInfo so the next showGroups
                // marks it as selected and later header refreshes keep it.
                override fun onMessage(msg: String) {
                    // Qualified with the activity because this code runs inside the anonymous
                    // callback object.
                    this@VehicleDataActivity.showViews(tvVehicleGroup)
                    vehicleIndex.topVehicleInfo.groupName = group
                    tvVehicleGroup.text = group
                }

                override fun onError2(code: Int, msg: String) {
                    super.onError2(code, msg)
                    showToast(msg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the update helper first, and it handles its own requests; the
        // tag reload below only runs for code 2001 with RESULT_OK.
        updateHelper.onActivityResult(requestCode,resultCode,data)//车辆信息修改结果
        if (requestCode==2001&&resultCode==Activity.RESULT_OK){
            loadVehicleTags()
        }
    }

    /**
     * Runs on the main thread so the view updates in refreshVehicleInfo are made on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateModelIdEvent(event: UpdateModelIdEvent) {
        val vehicle=vehicleIndex.vehicle
        val modifyVehicle=event.data
        // The event applies only when sf joined with hphm matches this vehicle; events for other
        // vehicles are ignored.
        if (vehicle.sf+vehicle.hphm == modifyVehicle.sf+modifyVehicle.hphm){
            vehicle.brandName=modifyVehicle.brandName
            vehicle.modelId=modifyVehicle.modelId
            vehicle.modelName=modifyVehicle.modelName

            // The model name is copied into both parts: vehicle for later requests, and
            // topVehicleInfo for the header redrawn on the next line.
            vehicleIndex.topVehicleInfo.modelName=modifyVehicle.modelName
            refreshVehicleInfo()
        }
    }

    companion object
}
