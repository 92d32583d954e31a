/*
 * Screen for adding, editing or deleting a vehicle's owner or contact person. Route parameters set
 * the mode flags in initState, and initData uses them to pick the title and which rows and delete
 * controls are shown. In edit mode, initView loads the record and fillForm redraws the fields.
 * submitForm strips and validates the input, then sends it through one of four VehicleApi save
 * calls. All four share one callback that closes the screen with RESULT_OK. The switch swaps
 * between company-owner rows and personal rows.
 */
package cc.alvador.chejinjia.vehicle.owner

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.DriverPage
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.RegexUtils
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_add_vehicle_owner_or_driver.*

/* 添加车主或联系人界面
 */
@Route(path = "/vehicle/addOwnerAndDriver")
class AddVehicleOwnerOrDriverActivity : MyBaseActivity() {
    // Filled from route parameters in initState. sf and plateNumber go with the load and add
    // requests, while driverId identifies the record for load, update and delete.
    private var sf: String = ""
    private var plateNumber: String = "" //车牌号
    private var modify: Boolean = false //true表示修改 false表示新增
    private var owner: Boolean = false //true表示车主 false表示联系人
    private var driverId: String = "" //车主或者联系人Id

    //网络请求回调
    private val requestCallback: MessageCallback by lazy {
        // Lazy, so the callback object is built on the first save and reused by addOwner,
        // updateOwner, addDriver and updateDriver.
        createSaveCallback()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_add_vehicle_owner_or_driver
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        // The flags read here are consulted later by initData, initView and submitForm. The owner
        // flag is overwritten again by fillForm when a record loads.
        with(RouteParams(this@AddVehicleOwnerOrDriverActivity)) {
            sf = getString("sf")
            plateNumber = getString("hphm")
            modify = getBoolean("isModify")
            owner = getBoolean("isOwner")
            driverId = getString("driverId")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // modify is tested first, so an edit never takes either add branch. In edit mode the field
        // layout is left to fillForm after loading. For example, modify=true with owner=false
        // gives the title for editing a contact, shows the delete row and changes no fields yet.
        when {
            modify -> {
                if (owner) {
                    titleLayout.setTitle("编辑车主信息")
                } else {
                    titleLayout.setTitle("编辑联系人信息")
                }
                //显示删除按钮区域
                showViews(divDeleteStart, tvDelete, divDeleteEnd)
            }

            owner -> {
                titleLayout.setTitle("新增车主信息")
                //新增车主时默认显示个人车主的字段
                showDriverFields()
                //隐藏删除按钮区域
                goneViews(divDeleteStart, tvDelete, divDeleteEnd)
            }

            else -> {
                titleLayout.setTitle("新增联系人信息")
                // A contact cannot be a company, so the owner-type switch and the company rows are
                // removed entirely.
                hideCompanyFields()
                //隐藏删除按钮区域
                goneViews(divDeleteStart, tvDelete, divDeleteEnd)
            }
        }

        //设置文本框 "ⓧ" 点击事件，点击后清空文本框
        bindClearButton(etCompany, ivCompanyDelete)
        bindClearButton(etCreditCode, ivCreditCodeDelete)
        bindClearButton(etNickName, ivNickNameDelete)
        bindClearButton(etPhone, ivPhoneDelete)
        bindClearButton(etRemark, ivRemarkDelete)
        bindClearButton(etName, ivNameDelete)
        bindClearButton(etIdCard, ivIdCardDelete)
        bindClearButton(etDrivingLicenseNumber, ivDrivingLicenseNumberDelete)
    }

    override fun initListener() {
        super.initListener()
        //保存
        tvSave.onThrottledClick {
            submitForm()
        }

        //点击删除
        tvDelete.onThrottledClick {
            // The deletion request is sent only when the positive button is pressed. The dialog
            // text names owner or contact from the current owner flag.
            MaterialDialog.Builder(this)
                    .content("是否删除该${if (owner) {
                        "车主"
                    } else {
                        "联系人"
                    }}")
                    .positiveText(R.string.common_positive)
                    .negativeText(R.string.common_negative)
                    .onPositive { _, _ ->
                        deleteDriver()
                    }
                    .show()
        }

        //重试
        layoutStatusView.setOnErrorFunButtonClickListener {
            // The error button of the status layout retries the same load, which shows the loading
            // layout again.
            loadDriver()
        }

        //点击switchButton切换显示企业车主或个人车主的字段
        switchOwner.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checked means company owner (company name and credit code). Unchecked means
                // personal fields.
                showOwnerFields()
            } else {
                showDriverFields()
            }
        }
    }

    override fun initView() {
        super.initView()
        if (modify) {
            //加载车主或联系人信息
            loadDriver()
        }
    }

    /**
     * 显示车主相关的字段
     */
    private fun showOwnerFields() {
        // The remark row is in neither list, so it stays visible in both company and personal
        // layouts.
        showViews(llCompany, divCompany, llCreditCode, divCreditCode)
        goneViews(llName,
                divName,
                llNickName,
                divNickName,
                llPhone,
                divPhone,
                llIdCard,
                divIdCard,
                llDrivingLicenseNumber,
                divDrivingLicenseNumber,
                llTip)
    }

    /**
     * 显示联系人相关的字段
     */
    private fun showDriverFields() {
        goneViews(llCompany, divCompany, llCreditCode, divCreditCode)
        showViews(llName,
                divName,
                llNickName,
                divNickName,
                llPhone,
                divPhone,
                llIdCard,
                divIdCard,
                llDrivingLicenseNumber,
                divDrivingLicenseNumber,
                llTip)
    }

    /**
     * 隐藏车主类型切换和企业相关的字段
     */
    private fun hideCompanyFields() {
        // Unlike showDriverFields, this also hides the owner-type switch container, so contacts
        // cannot reach the company layout.
        goneViews(flChooseVehicleOwnerType,
                llCompany,
                divCompany,
                llCreditCode,
                divCreditCode)
    }

    /**
     * 绑定清空文本框的按钮
     */
    private fun bindClearButton(editText: EditText, clearButton: ImageView) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only this callback acts. The clear button goes INVISIBLE (keeping its space) when
            // the field is empty and visible otherwise. Before any typing, its visibility is
            // whatever the layout gives it.
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    this@AddVehicleOwnerOrDriverActivity.invisibleViews(clearButton)
                } else {
                    this@AddVehicleOwnerOrDriverActivity.showViews(clearButton)
                }
            }
        })
        clearButton.onThrottledClick {
            // Setting empty text fires afterTextChanged above, which then hides this button.
            editText.setText("")
        }
    }

    /**
     * 提交表单
     */
    private fun submitForm() {
        //填写表单，自定义验证
        val company = getTrimmedText(etCompany)
        // Every value passes through getTrimmedText, so "138 0013 8000" is checked as the 11
        // characters "13800138000".
        val creditCode = getTrimmedText(etCreditCode)
        val name = getTrimmedText(etName)
        val nickName = getTrimmedText(etNickName)
        val phone = getTrimmedText(etPhone)
        val idCard = getTrimmedText(etIdCard)
        val drivingLicenseNumber = getTrimmedText(etDrivingLicenseNumber)
        val remark = getTrimmedText(etRemark)
        // This string flag travels only with the personal add/update calls. Company saves do not
        // send it.
        val ownerFlag = if (owner) "1" else "0"

        //企业车主：统一社会信用代码若填写须为18位，且至少填写一项
        if (owner && switchOwner.isChecked) {
            // An empty credit code is allowed. A 17-character code shows the toast and stops
            // before any request.
            if(creditCode.isNotEmpty() && creditCode.length != 18){ showToast("统一社会信用代码为18位"); return }
                // At least one of company name or credit code must be non-empty to save.
                if (company.length + creditCode.length > 0) {
                    if (modify) {
                        updateOwner(company, creditCode, remark)
                    } else {
                        addOwner(company, creditCode, remark)
                    }
                } else {
                    showToastRes(R.string.vehicle_owner_and_contact_add_at_least_input_one)
                }
            // Returning here keeps a company save from also running the personal checks below.
            return
        }
        //个人车主或联系人
        //验证姓名是否为中文
        if (name.isNotEmpty() && !RegexUtils.isChinese(name)) {
            showToastRes(R.string.common_regex_name_only_chinese)
            return
        }
        //验证手机号
        if (phone.isNotEmpty()) {
            // Length is checked before the regex, so a 10-digit number gets the length message
            // rather than the format message.
            if (phone.length != 11) {
                showToastRes(R.string.common_regex_phone_not_11)
                return
            } else if (!RegexUtils.isPhoneNumber(phone)) {
                showToastRes(R.string.common_regex_phone_error)
                return
            }
        }
        //验证身份证号
        if (idCard.isNotEmpty() && idCard.length != 18) {
            // Only the length of the ID card and driving licence numbers is checked here, not
            // their characters.
            showToastRes(R.string.common_regex_id_card_not_18)
            return
        }
        //验证驾驶证号
        if (drivingLicenseNumber.isNotEmpty() && drivingLicenseNumber.length != 12) {
            showToastRes(R.string.common_regex_driving_license_number_not_12)
            return
        }

            //至少填写一项
        if (name.length + nickName.length + phone.length + idCard.length + drivingLicenseNumber.length > 0) {
            if (modify) updateDriver(ownerFlag, nickName, phone, remark, name, idCard, drivingLicenseNumber) else addDriver(ownerFlag, nickName, phone, remark, name, idCard, drivingLicenseNumber)
        } else {
            showToastRes(R.string.vehicle_owner_and_contact_add_at_least_input_one)
        }
    }

    /**
     * 获取去掉所有空格和换行的文本
     */
    private fun getTrimmedText(editText: EditText): String = editText.text.toString().replace(" ", "").replace("\n", "")

    /**
     * 加载车主或联系人信息
     */
    private fun loadDriver() {
        layoutStatusView.showLoadingLayout()
        // Queried by sf, plateNumber and driverId. On success, the first driver in the returned
        // page fills the form.
        VehicleApi.getVehicleDriver(sf, plateNumber, driverId).bindLifecycle(this).execute(object : ModelCallback<DriverPage>(DriverPage::class.java) {
            override fun onSuccess2(data: DriverPage) {
                fillForm(data.drivers.first())
                layoutStatusView.showContent()
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                // The message is shown in the status layout, whose error button calls loadDriver
                // again.
                layoutStatusView.showError(message)
            }
        })
    }

    /**
     * 填充表单
     */
    private fun fillForm(driver: DriverPage.Driver) {
        etRemark.setText(driver.remark)
        // The loaded record decides the owner flag, so a later submit follows the server's type
        // rather than the route parameter.
        this.owner = driver.isOwner == 1

        when {
            //企业车主
            driver.isOwner == 1 && driver.certType == 0 -> {
                switchOwner.isChecked = true
                showOwnerFields()
                etCompany.setText(driver.name)
                etCreditCode.setText(driver.idCard)
                return
            }
            //个人车主
            driver.isOwner == 1 && driver.certType == 1 -> {
                switchOwner.isChecked = false
                showDriverFields()
            }
            else -> hideCompanyFields()
        }
        etName.setText(driver.name)
        etNickName.setText(driver.nickName)
        etPhone.setText(driver.phone)
        etIdCard.setText(driver.idCard)
        etDrivingLicenseNumber.setText(driver.drivingLicenseNumber)
    }

    /**
     * 新增车主
     */
    private fun addOwner(company: String, creditCode: String, remark: String) {
        // The loading dialog stays up until the shared callback hides it on success or error.
        showLoading("保存中...")
        (VehicleApi.addCompanyDriver(sf, plateNumber, company, creditCode, remark)
                .bindLifecycle(this))
                .execute(requestCallback)
    }

    /**
     * 修改车主
     */
    private fun updateOwner(company: String, creditCode: String, remark: String) {
        showLoading("保存中...")
        (VehicleApi.updateCompanyDriver(driverId, company, creditCode, remark)
                .bindLifecycle(this))
                .execute(requestCallback)
    }

    /**
     * 新增联系人
     */
    private fun addDriver(ownerFlag:String, nickName: String, phone: String, remark: String, name: String, idCard: String, licenseNumber: String) {
        showLoading("保存中...")
        (VehicleApi.addPersonalDriver(sf, plateNumber, ownerFlag, nickName, phone, remark, name, idCard, licenseNumber)
                .bindLifecycle(this))
                .execute(requestCallback)

    }

    /**
     * 修改联系人
     */
    private fun updateDriver(ownerFlag: String, nickName: String, phone: String, remark: String, name: String, idCard: String, drivingLicenseNumber: String) {
        showLoading("保存中...")
        (VehicleApi.updatePersonalDriver(driverId, ownerFlag, nickName, phone, remark, name, idCard, drivingLicenseNumber)
                .bindLifecycle(this))
                .execute(requestCallback)
    }

    /**
     * 创建保存网络请求回调
     */
    private fun createSaveCallback(): MessageCallback {
        // On success the server message is shown and the screen finishes with RESULT_OK. On error
        // the dialog is hidden but the screen stays open so the input can be corrected and saved
        // again.
        return object : MessageCallback() {
            override fun onMessage(msg: String) {
                hideLoading()
                showToast(msg)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                hideLoading()
                showToast(message)
            }
        }
    }

    /**
     * 点击确认删除按钮
     */
    private fun deleteDriver() {
        // Unlike the shared save callback, this one hides the loading dialog in onFinish instead
        // of in each branch.
        showLoading("删除中...")
        (VehicleApi.deleteDriver(driverId)
        .bindLifecycle(this))
        .execute(object : MessageCallback() {
            // Reports RESULT_OK to the launching screen and closes. On error the screen stays open
            // with the message shown as a toast.
            override fun onMessage(msg: String) {
                showToast(msg)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                showToast(message)
            }

            override fun onFinish() {
                // onFinish runs after both success and error, so the loading dialog is closed on
                // either outcome.
                super.onFinish()
                hideLoading()
            }
        })
    }

    companion object
}
