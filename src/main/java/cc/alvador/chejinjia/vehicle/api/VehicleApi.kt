package cc.alvador.chejinjia.vehicle.api

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.UrlConfig

/** 车辆相关接口 */
object VehicleApi {
    /** GET vehicle/phones */
    fun getVehiclePhones(sf: String, hphm: String) =
        NetworkManager.get("vehicle/phones")
                .addParam("sf", sf)
                .addParam("hphm", hphm)

    /** PUT vehicle */
    fun setVehicleFavorite(sf: String, hphm: String, favorite: String) =
        NetworkManager.put("vehicle")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("favorite", favorite)

    /** PUT vehicle */
    fun setVehicleGroup(sf: String, hphm: String, groupName: String) =
        NetworkManager.put("vehicle")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("groupName", groupName)

    /** PUT vehicle/force */
    fun forceVehicle(sf: String, hphm: String) =
        NetworkManager.put("vehicle/force")
                .addParam("sf", sf)
                .addParam("hphm", hphm)

    /** GET enterFactoryRecords */
    fun enterFactoryRecords(sf: String, hphm: String) =
        NetworkManager.get("enterFactoryRecords")
                .addParam("sf", sf)
                .addParam("hphm", hphm)

    /** GET vehicle/group */
    fun getVehicleGroups() =
        NetworkManager.get("vehicle/group")

    /** GET vehicle/index */
    fun getVehicleIndex(sf: String, hphm: String, time: String) =
        NetworkManager.get("vehicle/index")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("time", time)

    /** GET vehicle/drivers */
    fun getVehicleDrivers(sf: String, hphm: String) =
        NetworkManager.get("vehicle/drivers")
                .addParam("sf", sf)
                .addParam("hphm", hphm)

    /** GET vehicle/driver */
    fun getVehicleDriver(sf: String, hphm: String, driverId: String) =
        NetworkManager.get("vehicle/driver")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("driverId", driverId)

    /** POST vehicle/driver */
    fun addPersonalDriver(sf: String, hphm: String, isOwner: String, nickName: String, phone: String, remark: String, name: String, certNumber: String, drivingLicenseNumber: String) =
        NetworkManager.post("vehicle/driver")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("isSyr", isOwner)
                .addParam("nickName", nickName)
                .addParam("phone", phone)
                .addParam("mark", remark)
                .addParam("name", name)
                .addParam("certType", 1.toString())
                .addParam("idcert", certNumber)
                .addParam("dabh", drivingLicenseNumber)

    /** POST vehicle/driver */
    fun addCompanyDriver(sf: String, hphm: String, company: String, creditCode: String, remark: String) =
        NetworkManager.post("vehicle/driver")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("isSyr", 1.toString())
                .addParam("certType", 0.toString())
                .addParam("mark", remark)
                .addParam("name", company)
                .addParam("idcert", creditCode)

    /** PUT vehicle/driver */
    fun updatePersonalDriver(driverId: String, isOwner: String, nickName: String, phone: String, remark: String, name: String, certNumber: String, drivingLicenseNumber: String) =
        NetworkManager.put("vehicle/driver")
                .addParam("driverId", driverId)
                .addParam("isSyr", isOwner)
                .addParam("nickName", nickName)
                .addParam("phone", phone)
                .addParam("mark", remark)
                .addParam("name", name)
                .addParam("certType", 1.toString())
                .addParam("idcert", certNumber)
                .addParam("dabh", drivingLicenseNumber)

    /** PUT vehicle/driver */
    fun updateCompanyDriver(driverId: String, company: String, creditCode: String, remark: String) =
        NetworkManager.put("vehicle/driver")
                .addParam("driverId", driverId)
                .addParam("isSyr", 1.toString())
                .addParam("certType", 0.toString())
                .addParam("mark", remark)
                .addParam("name", company)
                .addParam("idcert", creditCode)

    /** DELETE vehicle/driver */
    fun deleteDriver(driverId: String) =
        NetworkManager.delete("vehicle/driver")
                .addParam("driverId", driverId)

    /** GET appointments */
    fun getAppointments(sf: String, hphm: String) =
        NetworkManager.get("appointments")
                .addParam("sf", sf)
                .addParam("hphm", hphm)

    /** GET appointmentServices */
    fun getAppointmentServices() =
        NetworkManager.get("appointmentServices")

    /** POST appointments */
    fun addAppointment(sf: String, hphm: String, id: Int, name: String, reservationTime: String, mark: String) =
        NetworkManager.post("appointments")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("as_id", "$id")
                .addParam("as_name", name)
                .addParam("appointment_time", reservationTime)
                .addParam("mark", mark)

    /** PUT appointments */
    fun updateAppointment(id: Int, asId: Int, name: String, reservationTime: String, mark: String) =
        NetworkManager.put("appointments")
                .addParam("id", "$id")
                .addParam("as_id", "$asId")
                .addParam("as_name", name)
                .addParam("appointment_time", reservationTime)
                .addParam("mark", mark)

    /** DELETE appointments */
    fun deleteAppointment(id: Int) =
        NetworkManager.delete("appointments")
                .addParam("id", "$id")

    /** GET vehicles */
    fun searchVehicles(groupId: Int, searchValue: String, mine: Boolean, favorite: Boolean, brandJson: String) =
        NetworkManager.get("vehicles")
                .addParam("groupId", groupId.toString())
                .addParam("search", searchValue)
                .addParam("mine", if (mine) "1" else "")
                .addParam("favorite", if (favorite) "1" else "")
                .addParam("brand", brandJson)

    /** GET vehicles */
    fun buildVehiclesUrl(id: String, groupId: Int, searchValue: String, mine: Boolean, favorite: Boolean, brandJson: String) =
        UrlConfig.getApiBaseUrl() + "vehicles" +
                "?id=$id" +
                "&groupId=$groupId" +
                "&search=$searchValue" +
                "&mine=${if (mine) "1" else ""}" +
                "&favorite=${if (favorite) "1" else ""}" +
                "&brand=$brandJson"

    /** GET vehicles */
    fun getVehiclesByTime(startTime: Long, endTime: Long) =
        NetworkManager.get("vehicles")
                .addParam("startTime", "$startTime")
                .addParam("endTime", "$endTime")

    /** GET vehicle/group/count */
    fun getVehicleGroupCount() =
        NetworkManager.get("vehicle/group/count")

    /** GET vehicle/brands */
    fun getVehicleBrands() =
        NetworkManager.get("vehicle/brands")

    /** GET vehicle/tags */
    fun getVehicleTags(sf: String, hphm: String) =
        NetworkManager.get("vehicle/tags")
                .addParam("sf", sf)
                .addParam("hphm", hphm)

    /** POST vehicle/tag */
    fun addVehicleTag(sf: String, hphm: String, name: String) =
        NetworkManager.post("vehicle/tag")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("name", name)

    /** DELETE vehicle/tag */
    fun deleteVehicleTag(sf: String, hphm: String, name: String) =
        NetworkManager.delete("vehicle/tag")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("name", name)

    /** PUT vehicle/tag */
    fun updateVehicleTag(sf: String, hphm: String, name: String) =
        NetworkManager.put("vehicle/tag")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("name", name)
}
