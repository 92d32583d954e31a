/*
 * Builds HTTP requests for vehicle and licence-plate endpoints. Each function picks a method and
 * path through NetworkManager, adds its parameters and returns the builder unsent, so the caller
 * finishes and runs it. Most calls name the vehicle by sf plus hphm. The two exceptions are
 * uploadOssArg, which sends no parameters, and discernHphm, which sends only an image URL.
 */
package cc.alvador.chejinjia.search.api

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.request.GetRequestBuilder
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.chejinjia.search.model.VehicleLicense
import java.io.File

/**
 * 描述：车辆、车牌相关接口API
 */
object VehicleApi {

    //查询车辆
    fun searchVehicle(sf: String, hphm: String): GetRequestBuilder {
        // A GET query with only the plate pair, so it reads data and creates nothing.
        return NetworkManager.get("searchVehicle")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
    }
    //   检测车辆
    fun forceVehicle(sf: String, hphm: String): PutRequestBuilder {
        return NetworkManager.put("vehicle/force")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
    }
    //    建立车辆档案
    fun fetchVehicle(sf: String, hphm: String): PostRequestBuilder {
        // Uses the same POST "vehicle" path and fromId "1" as addVehicle. addVehicle differs only
        // by also sending group, name, phone and mileage.
        return NetworkManager.post("vehicle")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("fromId", "1")
    }
    //完善车辆信息
    fun addVehicle(
            sf: String, hphm: String, groupName: String, name: String,
            phone: String, mile: String
    ): PostRequestBuilder {
        // Every argument, mile included, is sent as a string unchanged, with no checks on empty
        // values.
        return NetworkManager.post("vehicle")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addParam("groupName", groupName)
                .addParam("name", name)
                .addParam("phone", phone)
                .addParam("mile", mile)
                .addParam("fromId", "1")
    }
    //识别行驶证
    fun discernVehicleLicense(sf: String, hphm: String, img: File): PostRequestBuilder {
        // The image goes as a file part named "img" next to the plate pair.
        return NetworkManager.post("vehicleLicense/discern")
                .addParam("sf", sf)
                .addParam("hphm", hphm)
                .addFile("img", img)
    }
    //    车辆信息编辑
    fun updateVehicleInfo(vehicleLicense: VehicleLicense): PutRequestBuilder {
        // Turns the readable VehicleLicense properties back into the short keys syr, fdjh, cdrq
        // and clxh, the same keys its SerializedName marks use. The type field is not sent.
        return NetworkManager.put("updateVehicleInfo")
                .addParam("sf", vehicleLicense.sf)
                .addParam("hphm", vehicleLicense.hphm)
                .addParam("syr", vehicleLicense.owner)
                .addParam("fdjh", vehicleLicense.engineNumber)
                .addParam("cdrq", vehicleLicense.initialDate)
                .addParam("clxh", vehicleLicense.brandType)
                .addParam("vin", vehicleLicense.vin)
    }
    //上传ossArg
    fun uploadOssArg(): GetRequestBuilder {
        return NetworkManager.get("upload/hphm/ossArg")
    }
    //车牌识别
    fun discernHphm(imgUrl: String): PostRequestBuilder {
        // Takes an image URL string rather than a File, unlike discernVehicleLicense.
        return NetworkManager.post("hphm/discern")
                .addParam("imgUrl", imgUrl)
    }
}
