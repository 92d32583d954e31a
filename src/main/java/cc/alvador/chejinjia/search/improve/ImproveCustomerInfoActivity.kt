/*
 * Collects optional owner details for a plate received through route parameters, checks them,
 * submits the vehicle and then opens its detail screen. initState fills the fields from the route,
 * initData shows the plate and model, and initView loads the vehicle groups that feed the bottom
 * picker. A submit tap runs submitForm and then addVehicle. On success, or on error code 1425, an
 * AddVehicleEvent is posted; a nonzero cameraRecordId then runs uploadCameraRecord before
 * navigateToVehicle. The loading dialog opened in addVehicle is closed by a failed add, by
 * addVehicle's onFinish when there is no record, or otherwise by the upload's onFinish.
 */
package cc.alvador.chejinjia.search.improve

import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.common.event.vehicle.AddVehicleEvent
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.http.callback.ObjectCallback
import cc.alvador.chejinjia.vehicle.driver.ContactGroups.ContactGroup
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialog
import cc.alvador.chejinjia.common.view.dialog.choose.BottomChooseDialogEntity
import cc.alvador.chejinjia.search.R
import cc.alvador.chejinjia.search.api.VehicleApi
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.RegexUtils
import cc.alvador.lib.util.ResourceUtils
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_improve_customer_info.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/search/improveCustomerInfo")
class ImproveCustomerInfoActivity : MyBaseActivity() {

    /**
     * Zero means there is no recognition record. Any other value makes a successful add upload
     * that record before navigating.
     */
    private var cameraRecordId:Int=0
    /**
     * Assigned only by buildGroupList, and only from a non-empty group response. The picker's
     * selection index points into this list.
     */
    private lateinit var groupList:ArrayList<BottomChooseDialogEntity>
    private var province=""
    private var plateNumber=""
    private var brandImage=""
    private var modelName=""
    private val groupPicker = BottomChooseDialog()

    override fun getLayoutID(): Int {
        return R.layout.activity_improve_customer_info
    }

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        RouteParams(this).run {
            // The route keys sf, hphm, brandImg, modelName and cameraRecordId fill the fields that
            // display, submission and navigation read later.
            province=getString("sf")
            plateNumber=getString("hphm")
            brandImage=getString("brandImg")
            modelName=getString("modelName")
            cameraRecordId=getInt("cameraRecordId")
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        ivVehicleIcon.loadImage(brandImage, R.drawable.ic_common_vehicle_brand_default)
        // Province and number are joined with no separator, so province "A" and number "12345"
        // show as "A12345".
        tvPlateNumber.text = "$province$plateNumber"
        tvVehicleModel.text=VehicleTextFormatter.formatModelName(modelName)
    }

    override fun initListener() {
        super.initListener()
        tvAddVehicle.onThrottledClick{
            // 添加车
            submitForm()
        }
        tvBack.onThrottledClick {
            // 关闭当前界面
            finish()
        }
        groupPicker.setSelectListener {
            // The listener receives the chosen index into groupList and copies that entry's text
            // into the label that submitForm reads.
            tvGroupName.text=groupList[it].text
        }
        tvGroupName.onThrottledClick {
            // 选择车辆分组
            groupPicker.setData(groupList)
            groupPicker.show(supportFragmentManager)
        }
    }

    override fun initView() {
        super.initView()
        loadVehicleGroups()
    }

    /**
     * 提交表单
     */
    private fun submitForm() {
        var groupName =""
        // 获取已选的车辆分组，未选择时为空
        if(tvGroupName.text!=ResourceUtils.getString(R.string.search_improve_customer_info_optional)){
            groupName=tvGroupName.text.toString()
        }
        // 获取车主姓名
        val userName = etVehicleOwner.text.toString()
        // An empty name passes. A non-empty one must satisfy RegexUtils.isChinese.
        if(userName.isNotEmpty() && !RegexUtils.isChinese(userName)){
            // 车主姓名不为空且不是中文，提示仅支持中文
            showToastRes(R.string.search_improve_customer_info_contact_only_chinese)
            return
        }
        // 获取手机号
        val phoneNumber=etPhone.text.toString()
        // Length is checked before the pattern, so "1234567890" (10 characters) gets the not-11
        // toast and never reaches isPhoneNumber.
        if(phoneNumber.isNotEmpty()){
            // 手机号不为空，验证手机号
            if(phoneNumber.length!=11){
                // 手机号不是11位
                showToastRes(R.string.common_regex_phone_not_11)
                return
            }else{
                if(!RegexUtils.isPhoneNumber(phoneNumber)){
                    // 手机号格式有误
                    showToastRes(R.string.common_regex_phone_error)
                    return
                }
            }
        }
        // 获取车辆里程
        val mileage=etMileage.text.toString()
        // Mileage is sent exactly as typed, with no checks.
        addVehicle(groupName,userName,phoneNumber,mileage)
    }

    /**
     * 添加车
     * @param groupName 车辆分组
     */
    private fun addVehicle(groupName: String, userName: String, phoneNumber: String, vehicleMileage: String) {
        // The dialog stays open past this request when cameraRecordId is nonzero, because onFinish
        // below then skips hideLoading and the upload closes it instead.
        showLoadingRes(R.string.search_improve_customer_info_loading_add)
        VehicleApi.addVehicle(
            sf = province,
            hphm = plateNumber,
            groupName = groupName,
            name = userName,
            phone = phoneNumber,
            mile = vehicleMileage
        ).bindLifecycle(this).execute(object : ModelCallback<VehicleListItem>(VehicleListItem::class.java) {
            override fun onSuccess2(data: VehicleListItem) {
                // Listeners receive the new vehicle through this event before any upload or
                // navigation starts.
                EventBus.getDefault().post(AddVehicleEvent(data))
                if (cameraRecordId != 0) {
                    // 有识别记录：上传记录
                    uploadCameraRecord()
                } else {
                    // 无识别记录：跳转到车辆详情
                    setResult(RESULT_OK)
                    navigateToVehicle()
                }
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                // Code 1425 follows the success path. The posted vehicle carries only sf and hphm
                // because no server item exists in this branch.
                if(code==1425){
                    // 错误码 1425 仍按添加成功处理
                    val vehicle=VehicleListItem()
                    vehicle.sf=this@ImproveCustomerInfoActivity.province
                    vehicle.hphm=this@ImproveCustomerInfoActivity.plateNumber
                    EventBus.getDefault().post(AddVehicleEvent(vehicle))
                    setResult(RESULT_OK)
                    if (cameraRecordId == 0) {
                        // 显示提示，并跳转到车辆详情
                        showToast(message)
                        setResult(RESULT_OK)
                        navigateToVehicle()
                    }else{
                        // 有识别记录：上传记录
                        uploadCameraRecord()
                    }
                }else{
                    // 添加失败，显示提示; no record upload follows to close the loading dialog
                    hideLoading()
                    showToast(message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                // With a record, the loading dialog has to outlive this request for the upload, so
                // it is hidden here only when cameraRecordId is 0.
                if (cameraRecordId == 0) {
                    hideLoading()
                }
            }
        })
    }

    /**
     * 加载车辆分组列表
     */
    private fun loadVehicleGroups() {
        val vehicleService = RouteService.getService(IVehicleService::class.java)
        // A missing service or request skips the load silently through the safe calls, which
        // leaves groupList unassigned.
        vehicleService?.getVehicleGroupsRequest()?.bindLifecycle(this)
            ?.execute(object : ListCallback<ContactGroup>(ContactGroup::class.java) {
                override fun onSuccess(data: List<ContactGroup>) {
                    buildGroupList(data)
                }

                override fun onError2(code: Int, message: String) {
                    super.onError2(code, message)
                    showToast(message)
                }
            })
    }

    /**
     * 构建车辆分组列表
     * @param list List<ContactGroup> 远端车辆分组列表
     */
    private fun buildGroupList(list: List<ContactGroup>) {
        // An empty list returns early, so groupList stays unassigned and the group views are not
        // revealed.
        if (list.isEmpty()) return

        groupList= arrayListOf()

        // Each group becomes an unselected entry labelled with its name, kept in response order.
        list.mapTo(groupList) {
            BottomChooseDialogEntity(it.name, false)
        }

        // 显示车辆分组 UI
        showViews(flVehicleGroup, divVehicleGroup)
    }

    /**
     * 跳转到车辆详情
     */
    private fun navigateToVehicle() {
        val vehicleService = RouteService.getService(IVehicleService::class.java)
        // The activity finishes only in the navigation callback, after the detail screen has been
        // requested.
        vehicleService?.toVehicleQuery(province, plateNumber, brandImage)?.navigate(this) {
            finish()
        }
    }

    /**
     * 识别图上传
     */
    private fun uploadCameraRecord() {
        val homeService = RouteService.getService(IHomeService::class.java)
        homeService?.getReceptionVehicleRequest(cameraRecordId)?.bindLifecycle(this)?.execute(object : ObjectCallback() {
            override fun onResult(code: Int, message: String, resp: String) {
                // The result is set before navigating, so the caller receives it when this
                // activity finishes.
                setResult(RESULT_OK, Intent().apply {
                    // The upload's code, message and raw response are passed through unchanged.
                    putExtra("code",code)
                    putExtra("message",message)
                    putExtra("resp",resp)
                })
                navigateToVehicle()
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                showToast(message)
            }

            override fun onFinish() {
                super.onFinish()
                // Closes the dialog opened in addVehicle, whose own onFinish left it open for this
                // upload.
                hideLoading()
            }
        })
    }
}
