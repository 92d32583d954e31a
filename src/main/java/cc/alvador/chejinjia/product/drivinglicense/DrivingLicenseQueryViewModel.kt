/*
 * Backs the driving-licence query screen for the plate given by sf and hphm. On first creation it
 * builds one shared callback and requests drivers: a single driver's detail when hasDriverId is
 * set, otherwise the whole list. A successful response fills the vehicle LiveData fields and keeps
 * only drivers with complete identity data in driverList, or sets noDriverFound when none qualify.
 * requestDriverDetail then fetches points for one listed driver and writes them back onto that
 * same item. The plate fields, driverId and hasDriverId must be set before onFirstCreate runs, and
 * resourceManager before requestDriverDetail.
 */
package cc.alvador.chejinjia.product.drivinglicense

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.helper.VehicleTextFormatter
import cc.alvador.chejinjia.common.view.lifecycle.MyBaseLifecycleViewModel
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusViewModel
import cc.alvador.chejinjia.product.driver.DriverList
import cc.alvador.chejinjia.product.driver.DriverScoreInfo
import cc.alvador.chejinjia.product.vehicle.VehicleApi
import cc.alvador.lib.lifecycle.livedata.ObservableList
import java.util.ArrayList

class DrivingLicenseQueryViewModel : MyBaseLifecycleViewModel() {
    /**
     * lateinit, so reading it in requestDriverDetail or applyDriverDetail before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var resourceManager: ResourceManager

    interface ResourceManager {
        val updateScoreLoadingText: String
        val updateScoreSuccessText: String
    }

    /**
     * 车牌属地
     */
    var sf: String = ""
    /**
     * 车牌号
     */
    var hphm: String = ""
    /**
     * 品牌图片地址
     */
    var brandImg: String = ""
    /**
     * 司机ID
     */
    var driverId = ""

    /**
     * 是否定指定司机
     */
    var hasDriverId: Boolean = false

    val layoutStatus = LayoutStatusViewModel()

    /**
     * 车型
     */
    val modelName = MutableLiveData<String>()

    /**
     * 品牌车系
     */
    val groupName = MutableLiveData<String>()

    /**
     * 车辆车系信息
     */
    val vehicleInfoText = MutableLiveData<String>()

    /**
     * 没有适合查询的司机
     */
    val noDriverFound = MutableLiveData<Boolean>()

    val driverList = ObservableList<DriverList.DriverInfo>()

    /**
     * Assigned in onFirstCreate and reused by both branches of loadDriverList, so loadDriverList
     * must not be called before onFirstCreate.
     */
    lateinit private var requestDriversCallback: ModelCallback<DriverList>

    override fun onFirstCreate(owner: LifecycleOwner) {
        super.onFirstCreate(owner)
        requestDriversCallback = object : ModelCallback<DriverList>(DriverList::class.java) {
            override fun onSuccess2(data: DriverList) {
                applyDriverList(data)
                // Posted only after applyDriverList has filled the LiveData fields, so the list
                // and the layout status change together.
                layoutStatus.getStatus().postValue(Pair(0, null))
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                layoutStatus.showError(message)
            }
        }
        // Runs after the callback is assigned, because loadDriverList passes that callback to the
        // request.
        loadDriverList(owner)
    }

    /**
     * 查询驾驶证 请求司机列表
     */
    fun loadDriverList(owner: LifecycleOwner) {
        // Both endpoints return a DriverList, which is why one callback serves either branch.
        if (hasDriverId) {
            layoutStatus.showLoading()
            VehicleApi.getDriverDetail(driverId, sf, hphm)
                    .bindLifecycle(owner)
                    .execute(requestDriversCallback)
        } else {
            layoutStatus.showLoading()
            VehicleApi.getDriverList(sf, hphm)
                    .bindLifecycle(owner)
                    .execute(requestDriversCallback)
        }
    }

    /**
     * 查询驾驶证 请求积分
     * 接口 VehicleApi.getLicensePointInfo
     * 详细内容，需要司机列表的信息，所以，这里使用选中列表信息
     */
    fun requestDriverDetail(owner: LifecycleOwner, position: Int) {
        postStatusMessage(resourceManager.updateScoreLoadingText)
        // position must be a valid index into driverList; the captured item is the object
        // applyDriverDetail later mutates.
        val driver: DriverList.DriverInfo = driverList.getItem(position)
        VehicleApi.getLicensePointInfo(sf, hphm, driver.driverId)
                .bindLifecycle(owner)
                .execute(object : ModelCallback<DriverScoreInfo>(DriverScoreInfo::class.java) {
                    override fun onSuccess2(data: DriverScoreInfo) {
                        applyDriverDetail(driver, data)
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        postProgressMessage(message)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Removes the loading text posted at the start of this request.
                        clearStatusMessage()
                    }
                })
    }

    private fun applyDriverList(data: DriverList) {
        val vehicleInfo = data.topVehicleInfo

        // modelName is always overwritten, while groupName is updated only when non-empty, so an
        // empty groupName keeps the previous value.
        modelName.value = VehicleTextFormatter.formatModelName(vehicleInfo.modelName)

        if (vehicleInfo.groupName.isNotEmpty()) {
            groupName.value = vehicleInfo.groupName
        }
        vehicleInfoText.value = VehicleTextFormatter.describeVehicle(data.topVehicleInfo)

        // A driver is kept only with a non-empty name, idCard and licence number and certType 1;
        // for example, a driver with certType 2 or an empty idCard is dropped.
        val validList: MutableList<DriverList.DriverInfo> = ArrayList()
        data.drivers.forEach { driver ->
            if (driver.name.isNotEmpty() && driver.certType == 1 && driver.idCard.isNotEmpty() &&
                    driver.drivingLicenseNumber.isNotEmpty()
            ) {
                validList.add(driver)
            }
        }

        // When nothing qualifies, driverList is not replaced, so it keeps whatever items it held
        // before.
        if (validList.isEmpty()) {
            noDriverFound.value = true
        } else {
            noDriverFound.value = false
            driverList.replaceAll(validList)
        }
    }

    private fun applyDriverDetail(driver: DriverList.DriverInfo, data: DriverScoreInfo) {
        driver.score = data.score
        driver.userName = data.userName
        driver.createdTime = data.createdTime
        driver.drivingLicenseNumber = data.drivingLicenseNumber
        driver.licenseExpirationDate = data.licenseExpirationDate
        driver.scoreExpirationDate = data.scoreExpirationDate
        // Set after every field has been copied, so observers of updateScore read complete data.
        driver.updateScore.setValue(true)
        postProgressMessage(resourceManager.updateScoreSuccessText)
    }
}
