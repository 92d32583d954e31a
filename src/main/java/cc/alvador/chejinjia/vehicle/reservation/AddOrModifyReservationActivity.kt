/*
 * Screen for creating a new reservation, or for editing or deleting an existing one when a
 * "reservationData" appointment arrives through the route. initState reads the route values and
 * builds the date picker, which also seeds selectedService and the date fields from an existing
 * appointment. initData, which relies on those fields, fills the form in edit mode. initView loads
 * the service list into the bottom choose dialog, and initListener wires the clicks. The chosen
 * service and date are fields shared by the dialogs and submit, and each request reports RESULT_OK
 * and finishes the activity when its success message arrives.
 */
package cc.alvador.chejinjia.vehicle.reservation

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.os.Bundle
import cc.alvador.chejinjia.common.helper.DateFormatter
import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialog
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialogEntity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.AppointmentPage
import cc.alvador.chejinjia.vehicle.driver.AppointmentService
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.ResourceUtils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import kotlinx.android.synthetic.main.activity_add_or_modify_reservation.*
import org.joda.time.DateTime

/**
 * 新增/修改预约
 */
@Route(path = "/vehicle/reservationAddOrModify")
class AddOrModifyReservationActivity : MyBaseActivity() {
    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * Zero in all three fields means no date has been picked yet. The month is stored 1-based.
     */
    private var reservationYear = 0
    private var reservationMonth = 0
    private var reservationDay = 0
    /**
     * The route values "sf" and "hphm" are stored here and sent only when a new reservation is
     * created.
     */
    private var province: String = ""
    private var plateNumber: String = ""

    /**
     * Assigned only when showServices receives a non-empty list, and the select listener indexes
     * into it.
     */
    private lateinit var serviceList: List<AppointmentService>
    /**
     * Null means create mode and non-null means edit mode; the mode decides the title, the delete
     * button and which API submit calls.
     */
    private var reservationData: AppointmentPage.Appointment? = null

    /** 选中的预约服务 */
    private var selectedService: AppointmentService = AppointmentService(-1, "")

    /**
     * Built once with the activity, so the listener set in initListener and the data set in
     * showServices both reach the same dialog.
     */
    private val chooseDialog: BottomChooseDialog = BottomChooseDialog()

    override fun getLayoutID(): Int {
        return R.layout.activity_add_or_modify_reservation
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        val params = RouteParams(this)
        province = params.getString("sf")
        plateNumber = params.getString("hphm")
        // A missing extra leaves this null, which puts the screen in create mode.
        reservationData = params.getSerializable("reservationData") as AppointmentPage.Appointment?
        initDatePicker()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        reservationData?.let {
            titleLayout.setTitle("预约详情")
            showViews(btnDelete)
            // The date fields were already filled from the appointment by initDatePicker during
            // initState.
            updateTimeText()
            tvReservationService.setTextColor(ResourceUtils.getColor(R.color.black44))
            tvReservationService.text = selectedService.name
            etMark.setText(it.mark)
            // Puts the cursor after the existing note.
            etMark.setSelection(it.mark.length)
        }
    }

    override fun initListener() {
        super.initListener()
        // Retrying after an error reloads the service list from the start.
        layoutStatusView.setOnErrorFunButtonClickListener {
            initView()
        }
        llReservationService.onThrottledClick {
            chooseDialog.show(this.supportFragmentManager)
        }
        chooseDialog.setSelectListener {
            // The index maps straight onto serviceList, because showServices builds the dialog
            // entries from it with map in the same order.
            selectedService = serviceList[it]
            tvReservationService.setTextColor(ResourceUtils.getColor(R.color.black44))
            tvReservationService.text = selectedService.name
        }
        llReservationTime.onThrottledClick {
            datePickerDialog.show(fragmentManager, "Datepickerdialog")
        }
        btnSubmit.onThrottledClick {
            submit()
        }
        btnDelete.onThrottledClick {
            // btnDelete is made visible in initData only when reservationData exists, and the !!
            // depends on that.
            deleteReservation(reservationData!!.id)
        }
    }

    override fun initView() {
        super.initView()
        layoutStatusView.showLoadingLayout()
        // bindLifecycle ties the request to this activity.
        VehicleApi.getAppointmentServices().bindLifecycle(this).execute(object : ListCallback<AppointmentService>(AppointmentService::class.java) {
            override fun onSuccess(data: List<AppointmentService>) {
                showServices(data)
            }

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                layoutStatusView.showError(message)
            }
        })
    }

    /**
     * 初始化日期选择
     */
    private fun initDatePicker() {
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            reservationYear = year
            // The picker reports 0-based months, so picking index 2 stores 3 and is shown as
            // "-03-".
            reservationMonth = month + 1
            reservationDay = day
            updateTimeText()
        }
        reservationData?.let {
            selectedService = AppointmentService(it.as_id, it.as_name)
            val date = DateTime(DateFormatter.parseDate(it.appointment_time))
            reservationYear = date.year
            reservationMonth = date.monthOfYear
            reservationDay = date.dayOfMonth
            // The stored month is converted back to the picker's 0-based form.
            datePickerDialog = DatePickerDialog.newInstance(dateSetListener, reservationYear, reservationMonth - 1, reservationDay)
        } ?: run {
            // In create mode the picker opens on today, but the fields stay zero, so submit still
            // requires an explicit pick.
            val date = DateTime(System.currentTimeMillis())
            datePickerDialog = DatePickerDialog.newInstance(dateSetListener, date.year, date.monthOfYear - 1, date.dayOfMonth)
        }
    }

    private fun showServices(services: List<AppointmentService>) {
        // An empty list is shown as an error, which also keeps the list[0] access below from
        // failing.
        if (services.isEmpty()) {
            layoutStatusView.showError("加载服务项为空")
            return
        }
        this.serviceList = services
        val list = serviceList.map {
            BottomChooseDialogEntity(it.name, false)
        }
        // The first entry is preselected by default. In edit mode the mark moves to the entry
        // whose id matches the saved service.
        list[0].isSelect = true
        reservationData?.let {
            for (i in serviceList.indices) {
                if (serviceList[i].id == it.as_id) {
                    list.first().isSelect = false
                    list[i].isSelect = true
                    break
                }
            }
        }
        chooseDialog.setData(list)
        layoutStatusView.showContent()
    }

    /**
     * Formats the date as year-month-day with zero padding, so month 3 and day 7 give "-03-07".
     * The text shown here is the date string sent by create and update.
     */
    private fun updateTimeText() {
        val stringBuilder = StringBuilder(reservationYear.toString() + "-")
        if (reservationMonth < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(reservationMonth.toString() + "-")
        if (reservationDay < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(reservationDay.toString())
        tvReservationTime.setTextColor(ResourceUtils.getColor(R.color.black44))
        tvReservationTime.text = stringBuilder.toString()
    }

    private fun submit() {
        // -1 is the id of the placeholder service set at construction, meaning nothing has been
        // chosen.
        if (selectedService.id == -1) {
            showToast("请选择预约服务")
            return
        }
        // None of the fields is negative, so the sum is zero only while no date has been set.
        if (reservationYear + reservationMonth + reservationDay == 0) {
            showToast("请选择预约日期")
            return
        }
        // Editing updates the existing id. Otherwise a new reservation is created with the
        // province and plateNumber from the route.
        reservationData?.let {
            updateReservation(it.id)
        } ?: createReservation()

    }

    private fun createReservation() {
        showLoading("提交中...")
        VehicleApi.addAppointment(province, plateNumber, selectedService.id, selectedService.name,
                tvReservationTime.text.toString(), etMark.text.toString()).bindLifecycle(this).execute(object : MessageCallback() {
            // Runs once the request ends, so the loading dialog closes on success and on error.
            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }

            override fun onMessage(msg: String) {
                showToast(msg)
                // Reports success to the calling screen before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                showToast(message)
            }
        })
    }

    /**
     * Sends the same fields as createReservation, but keyed by the existing appointment id in
     * place of the route values.
     */
    private fun updateReservation(appId: Int) {
        showLoading("修改中...")
        VehicleApi.updateAppointment(
                appId, selectedService.id, selectedService.name,
                tvReservationTime.text.toString(), etMark.text.toString()).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }

            override fun onMessage(msg: String) {
                showToast(msg)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                showToast(message)
            }
        })
    }

    /**
     * Removes the appointment by id. Like the other requests, it closes the screen with RESULT_OK
     * on success and stays open with a toast on error.
     */
    private fun deleteReservation(appId: Int) {
        showLoading("删除中...")
        VehicleApi.deleteAppointment(appId).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }

            override fun onMessage(msg: String) {
                showToast(msg)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                showToast(message)
            }
        })
    }
}
