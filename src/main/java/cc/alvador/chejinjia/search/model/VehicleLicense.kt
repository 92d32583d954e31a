/*
 * Holds driving-licence fields. It is Serializable so it can be passed whole through a route, and
 * SerializedName maps the short JSON keys to readable names.
 */
package cc.alvador.chejinjia.search.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VehicleLicense :Serializable{
    var sf=""
    var hphm=""
    @SerializedName("syr")
    var owner=""
    var vin=""
    @SerializedName("clxh")
    var brandType=""
    @SerializedName("fdjh")
    var engineNumber=""
    var type=""
    @SerializedName("cdrq")
    var initialDate=""
}
