/*
 * Shows a bottom dialog for a vehicle record that lets the user receive the vehicle, add it,
 * refresh its details or upload its license. show stores the record and fragment manager, then
 * fetches the reception status; only after that succeeds does it copy the current reception into
 * the record and open the dialog. initData then fills the header and picks one of three layouts
 * from the record's flags. The reception, update and returned-result paths write back into the
 * same record and receptionUser objects, then post an ItemCode with the record id over EventBus.
 * Screens opened for a result return through onActivityResult with request code 1001 for the
 * license and 1002 for adding a vehicle.
 */
package cc.alvador.chejinjia.home.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.http.callback.BaseCallback
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.http.callback.ObjectCallback
import cc.alvador.chejinjia.common.model.VehicleSummary
import cc.alvador.chejinjia.common.provider.ISearchService
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.base.BaseView
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.api.HomeRequests
import cc.alvador.chejinjia.home.reception.ReceptionInfo
import cc.alvador.chejinjia.home.reception.ReceptionStatus
import cc.alvador.chejinjia.home.reception.VehiclePage
import cc.alvador.chejinjia.home.type.ItemCode
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AnimUtils
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.ResourceUtils
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.dialog_reception_vehicle.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync

/**
 * 车辆来店
 */
class ReceptionVehicleDialog : BottomDialogBase() {
    /**
     * 摄像头车辆数据
     */
    private lateinit var cameraData: VehiclePage.VehicleRecord

    /**
     * 接待用户信息
     */
    private lateinit var receptionUser: ReceptionStatus

    /**
     * 片段管理器
     */
    private lateinit var fragmentManager: FragmentManager

    /**
     * 数据加载动画
     */
    private var loadingAnimator: ViewAnimator? = null

    override fun getLayoutID(): Int = R.layout.dialog_reception_vehicle

    /**
     * Reads both lateinit fields, so it depends on show having assigned cameraData and on
     * applyReceptionUser having assigned receptionUser before the inherited show(fragmentManager)
     * opens the dialog.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        fillVehicleInfo()

        // The checks run in order, so a received vehicle wins: isReception 1 gives the received
        // layout even when isAddVehicle is also 1. With isReception 0 and isAddVehicle 1 the
        // not-received layout is used, and with both 0 the add-vehicle layout is used.
        when {
            cameraData.isReception == 1 -> showReceptionLayout()
            cameraData.isAddVehicle == 1 -> showNotReceptionLayout()
            else -> showAddVehicleLayout()
        }
    }

    /**
     * Several buttons share one action because the same action appears in more than one of the
     * layouts that initData or the update result shows.
     */
    override fun initListener() {
        super.initListener()

        //查看车辆信息按钮--新用户入店
        tvReceptionInfoSeeVehicleInfo.onThrottledClick {
            // launchVehicleSearch runs before the dialog closes because it reads activity!!, which
            // needs the dialog still attached.
            launchVehicleSearch()
            dismissSafely()
        }

        //查看车辆信息的按钮--新用户入店--有未跟进车辆
        tvReceptionInfoSeeVehicleInfo2.onThrottledClick {
            launchVehicleSearch()
            dismissSafely()
        }

        //更新结果--查看车辆信息的按钮
        tvUpdateResultSeeVehicleInfo.onThrottledClick {
            launchVehicleSearch()
            dismissSafely()
        }

        //添加车辆--新用户入店
        tvReceptionInfoAddVehicle.onThrottledClick {
            // Passes the plate, brand and model from the fetched status rather than the record,
            // plus the record id. Request code 1002 routes the result to onActivityResult, which
            // closes the dialog on RESULT_OK.
            val topVehicle = receptionUser.topVehicleInfo
            RouteService.getService(ISearchService::class.java)?.toImproveCustomerInfo(
                topVehicle.sf, topVehicle.hphm, topVehicle.brandImg, topVehicle.modelName, cameraData.id
            )?.navigateForResult(activity!!, 1002)
        }

        //更新结果--添加车辆
        tvUpdateResultAddVehicle.onThrottledClick {
            // Same route and request code 1002 as the add-vehicle button in the reception info
            // block.
            val topVehicle = receptionUser.topVehicleInfo
            RouteService.getService(ISearchService::class.java)?.toImproveCustomerInfo(
                topVehicle.sf, topVehicle.hphm, topVehicle.brandImg, topVehicle.modelName, cameraData.id
            )?.navigateForResult(activity!!, 1002)
        }

        //车辆接待--新用户入店
        tvReceptionInfoReceptionVehicle.onThrottledClick { requestReception() }

        //车辆接待--更新结果
        tvUpdateResultReceptionVehicle.onThrottledClick { requestReception() }

        //更新车辆信息
        llUpdateVehicleInfo.onThrottledClick { requestUpdateVehicleInfo() }

        //上传行驶证
        llUploadVehicleLicense.onThrottledClick {
            // Opens the license upload page for the record's plate with request code 1001.
            // onActivityResult reads its result as a VehicleSummary and refreshes the header
            // without closing the dialog.
            RouteService.getService(ISearchService::class.java)?.toUploadVehicleLicense(
                cameraData.sf, cameraData.hphm, false, true
            )?.navigateForResult(activity!!, 1001)
        }
    }

    /**
     * 展示车辆接待对话框
     */
    fun show(baseView: BaseView, fm: FragmentManager, data: VehiclePage.VehicleRecord) {
        // Opening is deferred: the dialog is shown only from applyReceptionUser once the status
        // request succeeds, so on a failed request the user sees just a toast on the host view.
        cameraData = data
        fragmentManager = fm

        loadReceptionUser(baseView)
    }

    /**
     * 填充车辆信息
     */
    private fun fillVehicleInfo() {
        //图标和机械名称
        val vehicleInfo = receptionUser.topVehicleInfo
        ivBrandIcon.loadImage(vehicleInfo.brandImg, R.drawable.ic_common_vehicle_brand_default)
        tvModelName.text = VehicleTextFormatter.formatModelName(vehicleInfo.modelName)

        //车牌信息
        tvPlateNumber.text = StringBuilder().append(vehicleInfo.sf).append(vehicleInfo.hphm).toString()

        // Builds the owner line from up to three optional parts, each skipped when empty. Name A,
        // nickname B and group G give "A（B） · G". Group G alone gives "G", because the separator
        // is added only after earlier text, and nickname B alone gives "（B）".
        val sb = StringBuilder()

        //车主信息
        if (vehicleInfo.vehicleOwnerName.isNotEmpty()) {
            sb.append(vehicleInfo.vehicleOwnerName)
        }
        if (vehicleInfo.vehicleOwnerNickname.isNotEmpty()) {
            sb.append("（").append(vehicleInfo.vehicleOwnerNickname).append("）")
        }

        //分组信息
        if (vehicleInfo.groupName.isNotEmpty()) {
            if (sb.isNotEmpty()) {
                sb.append(" · ")
            }
            sb.append(vehicleInfo.groupName)
        }

        tvVehicleOwnerInfo.text = sb.toString()
    }

    /**
     * 显示新增车辆布局，无接待车辆
     */
    private fun showAddVehicleLayout() {
        //显示
        showViews(
            flexReceptionInfoSeeOrReceptionVehicle, llUpdateVehicleInfo,
            tvReceptionInfoAddVehicle, tvUpdateResultAddVehicle
        )

        //隐藏
        goneViews(
            tvReceptionTip, flAddVehicleImg, clReceptionVehicleInfo, clAddVehicleInfo,
            divAddVehicle, tvReceptionInfoSeeVehicleInfo2, tvReceptionInfoReceptionVehicle
        )

        //标题
        tvReceptionTitle.setText(R.string.home_camera_reception_new_customer_enter_shop)
    }

    /**
     * 显示车辆已接待布局
     */
    private fun showReceptionLayout() {
        //隐藏
        goneViews(tvReceptionTip, flexReceptionInfoSeeOrReceptionVehicle, llUpdateVehicleInfo)

        //显示
        showViews(
            flAddVehicleImg, clReceptionVehicleInfo, clAddVehicleInfo,
            divAddVehicle, tvReceptionInfoSeeVehicleInfo2
        )

        //标题
        tvReceptionTitle.setText(R.string.home_camera_reception_vehicle_has_reception)

        //新增车辆接待信息
        tvAddVehiclePerson.text = receptionUser.userNameOfAddVehicle
        // The add date comes from the fetched status, while the reception person and date below
        // come from the record. Both must be set before this layout is shown, as
        // handleReceptionResult does for code 1426.
        tvAddVehicleTime.text = DateFormatter.formatTimestamp(receptionUser.timeOfAddVehicle, "yyyy/MM/dd")

        //本次车辆接待信息
        tvReceptionVehiclePerson.text = cameraData.receptionUser
        tvReceptionVehicleTime.text = DateFormatter.formatTimestamp(cameraData.receptionTime, "yyyy/MM/dd")
    }

    /**
     * 显示车辆没有接待布局
     */
    private fun showNotReceptionLayout() {
        //隐藏
        goneViews(clReceptionVehicleInfo, tvReceptionInfoSeeVehicleInfo2, tvReceptionInfoAddVehicle)

        //显示
        showViews(
            flAddVehicleImg, clAddVehicleInfo, divAddVehicle,
            flexReceptionInfoSeeOrReceptionVehicle, llUpdateVehicleInfo,
            tvReceptionInfoReceptionVehicle, tvUpdateResultReceptionVehicle
        )

        //标题
        tvReceptionTitle.setText(R.string.home_camera_reception_vehicle_not_reception)

        //新增车辆信息
        tvAddVehiclePerson.text = receptionUser.userNameOfAddVehicle
        tvAddVehicleTime.text = DateFormatter.formatTimestamp(receptionUser.timeOfAddVehicle, "yyyy/MM/dd")

        // The tip is shown only when isUnfinishedOrder is 1 and reads "* ", then the adviser name,
        // then the follow-up string resource.
        if (receptionUser.isUnfinishedOrder == 1) {
            //是否有正在跟进的车辆
            showViews(tvReceptionTip)

            //正在跟进的维修顾问
            tvReceptionTip.text = StringBuilder().append("* ").append(receptionUser.unfinishedOrderUserName)
                .append(ResourceUtils.getString(R.string.home_camera_reception_has_quote_follow_up)).toString()
        }
    }

    /**
     * 数据加载
     */
    private fun showLoading() {
        //隐藏
        goneViews(llReceptionInfo, llUpdateVehicleInfoResult, ivLoadDataComplete)

        //显示
        showViews(llUpdateVehicleInfoLoading, ivLoadingData)

        //加载动画
        AnimUtils.fadeIn(llUpdateVehicleInfoLoading)
        // The spin animator is kept so runAfterLoading can cancel it. showLoading also hides the
        // reception info block, which the update callback shows again only for codes it does not
        // recognize.
        loadingAnimator = AnimUtils.spin(ivLoadingData)
    }

    /**
     * 数据加载完成
     */
    private fun runAfterLoading(callback: () -> Unit) {
        //停止动画
        loadingAnimator?.cancel()

        //隐藏
        goneViews(ivLoadingData)

        //显示
        showViews(ivLoadDataComplete)

        //动画
        AnimUtils.fadeIn(ivLoadDataComplete)

        //清除加载布局
        Observable.just("").delay(500, TimeUnit.MILLISECONDS)
            .applySchedulers()
            .subscribe {
                // After a 500 ms pause that lets the done icon show, the loading panel fades out.
                // The callback runs only once the fade stops, so the result views never overlap
                // the panel; the subscription is disposed with the dialog.
                AnimUtils.fadeOut(llUpdateVehicleInfoLoading)
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            goneViews(llUpdateVehicleInfoLoading)
                            callback.invoke()
                        }

                    })
            }.disposeWith(this)
    }

    /**
     * 车辆接待
     */
    private fun requestReception() {
        // Code 1000 goes to onReceptionSuccess, and any other code returned with a body goes to
        // handleReceptionResult.
        HomeRequests.receptionVehicleRequest(cameraData.id)
            .bindLifecycle(this)
            .execute(object : ObjectCallback() {
                override fun onResult(code: Int, message: String, resp: String) {
                    // The body is parsed before the code is checked. With the !!, a null parse
                    // goes to the error branch, so an unparseable body shows NET_DATA_ERROR
                    // instead of the server message, even for a code other than 1000.
                    Observable.just(resp)
                        .map { GsonUtils.fromJson(it, ReceptionInfo::class.java)!! }
                        .applySchedulers()
                        .subscribe(
                            {
                                if (code == 1000) {
                                    //成功接待
                                    onReceptionSuccess(it)
                                    // Returns from the lambda only, so handleReceptionResult is
                                    // skipped for code 1000.
                                    return@subscribe
                                }

                                //其它消息
                                handleReceptionResult(code, message, it)
                            },
                            { showToast(BaseCallback.NET_DATA_ERROR) }
                        ).disposeWith(this@ReceptionVehicleDialog)
                }

                // Request failures only toast the message and leave the dialog as it is.
                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    showToast(message)
                }
            })
    }

    /**
     * 成功接待
     */
    private fun onReceptionSuccess(resp: ReceptionInfo) {
        //显示消息
        showToastRes(R.string.home_camera_reception_vehicle_success)

        //跳转到车辆查询结果页面
        launchVehicleSearch()

        //关闭对话框
        dismiss()

        //已接待
        cameraData.isReception = 1

        //接待用户信息
        cameraData.receptionUser = resp.receptionUser
        // cameraData is the same object passed to show, so these writes update the caller's record
        // in place; the ItemCode post below tells listeners which id changed.
        cameraData.receptionTime = resp.receptionTime
        cameraData.receptionUserId = resp.receptionUserId

        //更新车辆信息，通知车辆信息
        EventBus.getDefault().post(ItemCode(cameraData.id))
    }

    /**
     * 处理车辆接待返回的信息
     */
    private fun handleReceptionResult(code: Int, message: String, resp: ReceptionInfo) {
        // Every code routed here shows the server message. Code 1421 also closes the dialog, 1426
        // keeps it open and switches to the received layout with the returned data, and any other
        // code leaves the dialog unchanged.
        showToast(message)

        when (code) {
            //已有车辆接待
            1421 -> {
                dismiss()
            }
            //车辆已经接待
            1426 -> {
                //已接待
                cameraData.isReception = 1

                //接待用户信息
                cameraData.receptionUser = resp.receptionUser
                // Same record updates as onReceptionSuccess, plus the add-vehicle person and time
                // that showReceptionLayout reads from receptionUser.
                cameraData.receptionTime = resp.receptionTime
                cameraData.receptionUserId = resp.receptionUserId

                //新增用户信息
                receptionUser.userNameOfAddVehicle = resp.userNameOfAddVehicle
                receptionUser.timeOfAddVehicle = resp.timeOfAddVehicle

                //更新车辆信息，通知车辆卡片刷新
                EventBus.getDefault().post(ItemCode(cameraData.id))

                //展示接待对话框
                showReceptionLayout()
            }
        }
    }

    /**
     * 加载车辆接待的用户信息
     */
    private fun loadReceptionUser(baseView: BaseView) {
        // The spinner is shown on the host view rather than the dialog, because the dialog is not
        // open yet; the request is bound to that view's lifecycle owner for the same reason.
        baseView.showLoadingRes(R.string.common_loading)

        HomeRequests.receptionUserRequest(
            cameraData.sf, cameraData.hphm, cameraData.id
        ).bindLifecycle(baseView.getLifecycleOwner())
            .execute(object : ModelCallback<ReceptionStatus>(ReceptionStatus::class.java) {
                // Only a successfully parsed status leads to the dialog opening.
                override fun onSuccess2(model: ReceptionStatus) {
                    applyReceptionUser(model)
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    // The toast goes to the host view since the dialog never opened.
                    baseView.showToast(message)
                }

                // onFinish runs once the request has ended, so the loading indicator covers it.
                override fun onFinish() {
                    super.onFinish()
                    baseView.hideLoading()
                }
            })
    }

    /**
     * 更新接待用户信息
     */
    private fun applyReceptionUser(item: ReceptionStatus) {
        //记录接待的车辆信息
        this.receptionUser = item

        //接待的用户信息
        cameraData.receptionUser = item.curReceptionUser
        // isAddVehicle is always overwritten, but isReception is only raised to 1 when a current
        // reception user exists. An empty name leaves the earlier value, so a record already
        // marked received stays received.
        cameraData.receptionTime = item.curReceptionTime
        cameraData.isAddVehicle = item.isAddVehicle
        if (item.curReceptionUser.isNotEmpty()) {
            cameraData.isReception = 1
        }
        // Listeners refresh the entry for this id before the dialog opens. show(fragmentManager)
        // is the inherited show, not the three-argument show above.
        EventBus.getDefault().post(ItemCode(cameraData.id))

        show(fragmentManager)
    }

    /***
     * 更新车辆信息
     */
    private fun requestUpdateVehicleInfo() {
        // The loading panel replaces the reception info block until UpdateVehicleCallback ends it
        // through runAfterLoading.
        showLoading()

        RouteService.getService(IVehicleService::class.java)?.let {
            // The forced request is bound to the dialog's lifecycle.
            it.getForceVehicleRequest(cameraData.sf, cameraData.hphm)
                ?.bindLifecycle(this)
                ?.execute(UpdateVehicleCallback())
        }
    }

    /**
     * 车辆更新，更新车辆信息成功
     */
    private fun applyUpdatedVehicle(item: VehicleSummary) {
        // Only the brand image, model name and owner name change, while plate and group stay.
        // fillVehicleInfo then redraws the header from the mutated topVehicleInfo.
        val vehicleInfo = receptionUser.topVehicleInfo

        //更新车辆信息
        vehicleInfo.brandImg = item.brandImg
        vehicleInfo.modelName = item.modelName
        vehicleInfo.vehicleOwnerName = item.owner

        //更新UI界面
        fillVehicleInfo()
    }

    /**
     * 启动车辆查询页面
     */
    private fun launchVehicleSearch() {
        // Uses the record's plate and brand image rather than those in the fetched topVehicleInfo.
        RouteService.getService(IVehicleService::class.java)
            ?.toVehicleQuery(cameraData.sf, cameraData.hphm, cameraData.brandImg)
            ?.navigate(activity!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The license result updates the header and returns, leaving the dialog open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            //检查车辆信息返回结果
            data?.getSerializableExtra("vehicleInfo")?.let {
                // The cast assumes the "vehicleInfo" extra is a VehicleSummary; any other
                // Serializable throws ClassCastException.
                applyUpdatedVehicle(it as VehicleSummary)
            }

            return
        }

        // Any RESULT_OK from the add-vehicle page closes the dialog at the end, whatever its code;
        // only codes 1000 and 1426 also write data back.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {

            data?.let {
                // A missing code extra reads as 0, which skips the update.
                val code = it.getIntExtra("code", 0)
                val strResp = it.getStringExtra("resp") ?: ""

                // Anko's doAsync runs the parse, the record updates and the ItemCode post on a
                // background thread. The dialog is closed below without waiting for them, and a
                // null parse skips the update entirely.
                if (code == 1000 || code == 1426) {
                    //有车辆接待或车辆已经接待
                    doAsync {
                        //更新车辆信息
                        GsonUtils.fromJson(strResp, ReceptionInfo::class.java)?.let {
                            cameraData.isReception = 1
                            cameraData.receptionUser = it.receptionUser
                            cameraData.receptionTime = it.receptionTime
                            cameraData.receptionUserId = it.receptionUserId

                            receptionUser.userNameOfAddVehicle = it.userNameOfAddVehicle
                            receptionUser.timeOfAddVehicle = it.timeOfAddVehicle

                            EventBus.getDefault().post(ItemCode(cameraData.id))
                        }
                    }
                }
            }

            // Runs for every RESULT_OK with request code 1002, even when data is null.
            dismissSafely()

            return
        }
    }

    /**
     * Handles the forced vehicle update. Every outcome waits for runAfterLoading, so the result
     * appears only after the loading panel has faded out.
     */
    inner class UpdateVehicleCallback : ObjectCallback() {
        override fun onResult(code: Int, message: String, resp: String) {
            runAfterLoading {
                // Code 1000 means the data is already current, 1405 carries a changed
                // VehicleSummary that is applied to the header, and 1500 means the vehicle was not
                // found. Any other code restores the reception info block and toasts the message.
                when (code) {
                    //查询到未更新信息
                    1000 -> {
                        //显示车辆更新结果
                        showViews(llUpdateVehicleInfoResult)

                        //显示车辆已更新消息
                        tvUpdateResultTile.text = ResourceUtils.getString(
                            R.string.common_update_vehicle_info_is_newest_title
                        )
                        tvUpdateResultDescribe.text = ResourceUtils.getString(
                            R.string.common_update_vehicle_info_is_newest_describe
                        )
                    }
                    //查询到车辆更新信息
                    1405 -> {
                        //显示车辆更新结果
                        showViews(llUpdateVehicleInfoResult)

                        //更新车辆信息
                        GsonUtils.fromJson(resp, VehicleSummary::class.java)?.let(this@ReceptionVehicleDialog::applyUpdatedVehicle)

                        //更新车辆消息
                        tvUpdateResultTile.text = ResourceUtils.getString(
                            R.string.common_update_vehicle_info_has_change_title
                        )
                        tvUpdateResultDescribe.text = ResourceUtils.getString(
                            R.string.common_update_vehicle_info_is_newest_describe
                        )
                    }
                    //车辆信息更新失败
                    1500 -> {
                        //显示车辆更新结果
                        showViews(llUpdateVehicleInfoResult)

                        //更新车辆消息
                        tvUpdateResultTile.text = ResourceUtils.getString(
                            R.string.common_update_vehicle_info_not_find_title
                        )
                        tvUpdateResultDescribe.text = ResourceUtils.getString(
                            R.string.common_update_vehicle_info_not_find_describe
                        )
                    }
                    else -> {
                        //显示补全车辆信息布局
                        showViews(llReceptionInfo)

                        //显示消息
                        showToast(message)
                    }
                }
            }
        }

        override fun onError(code: Int, message: String) {
            super.onError(code, message)

            // Routes failures into onResult with an empty body, so the loading panel still ends.
            // An error code other than 1000, 1405 or 1500 lands in the else branch and brings back
            // the reception info block.
            onResult(code, message, "")
        }
    }

    companion object {
    }
}
