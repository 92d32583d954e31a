/*
 * Shows a paged list of vehicle entry records under the route "/home/camera", with a header of
 * totals and a title bar that stays hidden until the first load succeeds or fails.
 * BaseRecyclerActivity runs the request and paging: parseItems fills the header statistics for
 * each page and returns that page's records. handleRequestError sends code 1401 to an H5 page and
 * passes other codes on to the base class. The activity registers with EventBus in initState and
 * unregisters in onDestroy, and the two event handlers refresh the matching rows. userEntity is
 * loaded off the cached preferences and is read by the item click handler.
 */
package cc.alvador.chejinjia.home.camera

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.event.vehicle.AddVehicleEvent
import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.home.R
import cc.alvador.chejinjia.home.api.HomeRequests
import cc.alvador.chejinjia.home.reception.VehiclePage
import cc.alvador.chejinjia.home.reception.VehiclePage.VehicleRecord
import cc.alvador.chejinjia.home.type.ItemCode
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.header_camera.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/home/camera")
class CameraActivity : BaseRecyclerActivity<VehiclePage, VehicleRecord>(VehiclePage::class.java) {

    private lateinit var headerView: View
    /**
     * Guards setupTitleBar so the title bar and status bar colour are set only once, by whichever
     * comes first: a parsed page or a non-1401 error.
     */
    private var titleSet: Boolean = false
    /**
     * Assigned asynchronously in initState; item clicks compare its uid with the record's
     * receptionUserId.
     */
    private lateinit var userEntity: UserInfo
    /**
     * One dialog instance is reused for every click, and it also receives this activity's
     * onActivityResult calls.
     */
    private val receptionDialog = ReceptionVehicleDialog()

    private lateinit var ivGoTop: ImageView

    override fun createRequest(): RequestBuilder<*> {
        return HomeRequests.allotCameraVehicleRequest()
    }

    override fun createAdapter(): BaseQuickAdapter<VehicleRecord, *> = CameraAdapter()

    override fun getNextUrl(data: VehiclePage): String? = data.next_page_url

    /**
     * Runs for every page, so the header always shows the totals from the latest response.
     * Example: 30 entries from 12 distinct vehicles give a frequency of "2.5".
     */
    override fun parseItems(isRefresh: Boolean, data: VehiclePage): List<VehicleRecord> {
        setupTitleBar()
        tvVehicleEnterCount.text = data.vehiclesCount.toString()
        tvVehicleEnterDistinctCount.text = data.vehiclesDistinctCount.toString()
        // Both zero checks avoid a float division by zero, which would print NaN or Infinity
        // instead of a plain zero.
        if (data.vehiclesDistinctCount == 0) {
            tvVehicleEnterFrequency.text = "0"
        } else {
            val frequency = data.vehiclesCount.toFloat() / data.vehiclesDistinctCount.toFloat()
            tvVehicleEnterFrequency.text = String.format("%.1f", frequency)
        }

        if (data.vehiclesCount == 0) {
            tvReceptionVehicleRate.text = "0%"
        } else {
            val rate = data.vehiclesReception.toFloat() / data.vehiclesCount.toFloat() * 100
            // Rates of 1 or more are rounded to whole percent, so 3 of 10 gives "30%". Smaller
            // rates keep one decimal, so 1 reception out of 200 shows "0.5%" rather than rounding
            // to 0.
            if (rate >= 1) {
                tvReceptionVehicleRate.text = "${Math.round(rate)}%"
            } else {
                tvReceptionVehicleRate.text = "${String.format("%.1f", rate)}%"
            }
        }
        return data.data
    }

    override fun initState(inState: Bundle?) {
        super.initState(inState)
        EventBus.getDefault().register(this)

        // If getUserInfo returns null, the !! throws inside map. The error callback then logs the
        // user out with a message.
        Observable.just("")
                .map { UserPrefs.getUserInfo()!! }
                .applySchedulers()
                .subscribe({
                    userEntity = it
                }, {
                    LogoutHelper.logout(this, "加载缓存数据失败", true)
                }).disposeWith(this)
    }

    override fun initData(savedState: Bundle?) {
        super.initData(savedState)
        // The title stays hidden and the status bar white until setupTitleBar runs after the first
        // response.
        invisibleViews(titleLayout)
        ResourceUtils.getColor(android.R.color.white).run {
            StatusBarUtils.setStatusBarColor(this@CameraActivity, this)
        }

        findLayoutStatusView().showEmpty(R.drawable.ic_common_load_empty_enter, "暂无进店记录", "终有一天我们会相见。我就在这儿，等你")

        // The RecyclerView is passed so the header gets matching layout params, but it is not
        // attached here because addHeaderView adds it.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_camera, getRecyclerView(), false)
        adapter.addHeaderView(headerView)

        addGoTopButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initListener() {
        super.initListener()

        // The position indexes getData directly, so no header offset is applied here.
        adapter.setOnItemClickListener { _, _, position ->
            val vehicle = adapter.getData()[position]
            // Records with isUse 0 only show a toast. A received record opens the vehicle query
            // only when the current user did the reception; every other case opens the reception
            // dialog.
            if (vehicle.isUse == 0) {
                showToast("车辆信息不全，无法接车")
                return@setOnItemClickListener
            }

            if (vehicle.isReception == 1) {
                if (userEntity.uid == vehicle.receptionUserId) {
                    openVehicle(vehicle)
                } else {
                    receptionDialog.show(this@CameraActivity, supportFragmentManager, adapter.getData()[position])
                }
            } else {
                receptionDialog.show(this@CameraActivity, supportFragmentManager, adapter.getData()[position])
            }
        }
        // The header and the title's right image both open the same statistics H5 page.
        headerView.onThrottledClick {
            RouteService.getService(IH5Service::class.java)?.toH5Activity("${UrlConfig.getWebBaseUrl()}incomingStatistics/", ResourceUtils.getColor(R.color.bgTitle))?.navigate(this)
        }

        titleLayout.setOnRightImageClick {
            RouteService.getService(IH5Service::class.java)?.toH5Activity("${UrlConfig.getWebBaseUrl()}incomingStatistics/", ResourceUtils.getColor(R.color.bgTitle))?.navigate(this)
        }

        ivGoTop.onThrottledClick {
            getRecyclerView().scrollToPosition(0)
        }

        // The go-top button is visible only while the status view shows content, so it is hidden
        // over empty or error layouts.
        findLayoutStatusView().setOnLayoutChangeListener {
            if (this == LayoutStatusView.STATE_CONTENT) {
                showViews(ivGoTop)
            } else {
                invisibleViews(ivGoTop)
            }
        }
    }

    /**
     * Adds the button to android.R.id.content so it floats in the bottom-end corner above the
     * whole layout. The 20dp padding enlarges its touch area.
     */
    private fun addGoTopButton() {
        val contentLayout = findViewById<FrameLayout>(android.R.id.content)

        ivGoTop = ImageView(this)
        ivGoTop.setImageResource(R.drawable.ic_home_go_top)

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.END or Gravity.BOTTOM
        val padding = DimenUtils.dpToPx(20f)
        ivGoTop.setPadding(padding, padding, padding, padding)
        ivGoTop.layoutParams = layoutParams

        contentLayout.addView(ivGoTop)
    }

    override fun handleRequestError(isRefresh: Boolean, code: Int, message: String): Boolean {
        // Code 1401 waits one second, switches to the main thread and opens the H5 page. Returning
        // true skips the base error handling and the title setup.
        if (code == 1401) {
            Observable.just("")
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        openCameraRoute()
                    }
            return true
        }

        // Any other error still reveals the title bar, so the user keeps its actions on an error
        // screen.
        setupTitleBar()

        return super.handleRequestError(isRefresh, code, message)
    }

    private fun setupTitleBar() {
        if (titleSet) {
            return
        }
        titleSet = true

        showViews(titleLayout)
        val color = ResourceUtils.getColor(R.color.bgTitle)
        StatusBarUtils.setStatusBarColor(this, color)

        titleLayout.setTitle("看门狗").setBarColor(color)
                .setRightImage(R.drawable.ic_home_statistic, DimenUtils.dpToPx(17f), DimenUtils.dpToPx(18f))
    }

    /**
     * The no-animation flag and overridePendingTransition(0, 0) in the navigate callback replace
     * this activity with the H5 page without a visible transition.
     */
    private fun openCameraRoute() {
        RouteService.getService(IH5Service::class.java)?.toH5Activity("${UrlConfig.getWebBaseUrl()}camera", Color.parseColor("#FFD51C"))
                ?.withFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                ?.navigate(this) {
                    finish()
                    overridePendingTransition(0, 0)
                }
    }

    /**
     * Passes the record's sf, hphm and brandImg to the vehicle query screen.
     */
    private fun openVehicle(vehicle: VehicleRecord) {
        RouteService.getService(IVehicleService::class.java)
                ?.toVehicleQuery(vehicle.sf, vehicle.hphm, vehicle.brandImg)
                ?.navigate(this)
    }

    /**
     * The base class handles the result first, then the reception dialog gets the same request
     * code, result code and data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        receptionDialog.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceptionVehicleStatusChangeEvent(event: ItemCode) {
        val code = event.code
        adapter.getData().forEachIndexed { index, record ->
            if (code == record.id) {
                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddVehicleEvent(event: AddVehicleEvent) {
        val vehicle = event.vehicle
        adapter.getData().forEachIndexed { index, record ->
            if ((vehicle.sf + vehicle.hphm) == (record.sf + record.hphm)) {
                record.isAddVehicle = 1
                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
            }
        }
    }
}
