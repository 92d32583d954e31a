/*
 * Shows a paged list of appointments for one vehicle, identified by the route parameters sf and
 * hphm, which initState copies into fields so the request and next-page URLs can be built from
 * them. The overrides give BaseRecyclerActivity the request, adapter, page items and next-page
 * URL. Tapping the title's right image, the empty-state button or a row opens the add-or-modify
 * form with request code 100, and a RESULT_OK reply to that code reloads the list.
 */
package cc.alvador.chejinjia.vehicle.reservation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.AppointmentPage
import cc.alvador.chejinjia.vehicle.driver.AppointmentPage.Appointment
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class ReservationActivity : BaseRecyclerActivity<AppointmentPage, Appointment>(AppointmentPage::class.java) {

    /**
     * Both fields stay empty strings until initState reads them. Every request and next-page URL
     * carries their current values.
     */
    private var province: String = ""
    private var plateNumber: String = ""

    override fun createRequest(): RequestBuilder<*> {
        return VehicleApi.getAppointments(province, plateNumber)
    }

    override fun createAdapter(): BaseQuickAdapter<Appointment, *> {
        return ReservationAdapter()
    }

    override fun getNextUrl(data: AppointmentPage): String? {
        // Returns null when the server gives no next page. Otherwise it appends the vehicle
        // filters with '&', so a next URL ending in page=2 becomes
        // ...page=2&sf=<province>&hphm=<plate>, which relies on that URL already having a query
        // string.
        return if (data.next_page_url == null) {
            null
        } else data.next_page_url + "&sf=" + province + "&hphm=" + plateNumber
    }

    override fun parseItems(isRefresh: Boolean, data: AppointmentPage): List<Appointment> {
        return data.data
    }

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        val params = RouteParams(this)
        province = params.getString("sf")
        plateNumber = params.getString("hphm")
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val titleColor = ResourceUtils.getColor(R.color.green07)
        StatusBarUtils.setStatusBarColor(this, titleColor)

        titleLayout.setTitle("预约")
                .setBarColor(titleColor)
                .setRightImage(R.drawable.ic_vehicle_reservation_add, DimenUtils.dpToPx(17f), DimenUtils.dpToPx(17f))

        findLayoutStatusView().showEmpty(R.drawable.ic_vehicle_load_empty_reservation, "暂无预约", "客户需求提前通知，商机一个都不能漏")
        findLayoutStatusView().setEmptyFunButtonText("新增预约")
        findLayoutStatusView().showEmptyFunButton()
        findLayoutStatusView().setBackgroundResource(R.color.bgGray)
    }

    override fun initListener() {
        super.initListener()
        titleLayout.setOnRightImageClick { openReservationForm(null) }
        findLayoutStatusView().setOnEmptyFunButtonClickListener { openReservationForm(null) }

        adapter.setOnItemClickListener { _, _, position -> openReservationForm(adapter.data[position]) }
    }

    /**
     * 打开预约表单页面
     * @param data 预约数据
     */
    private fun openReservationForm(data: Appointment?) {
        // A null appointment opens a blank form. Otherwise the row's Appointment is passed as
        // reservationData so the form can edit it.
        val builder = RouteBuilder("/vehicle/reservationAddOrModify")
                .withString("sf", province)
                .withString("hphm", plateNumber)
        if (data != null) {
            builder.withSerializable("reservationData", data)
        }
        // This 100 must match the request code checked in onActivityResult, or the list will not
        // refresh after saving.
        builder.navigateForResult(this, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

    companion object
}
