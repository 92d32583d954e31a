/*
 * Serializable vehicle summary mapped by Gson; fields default to empty or zero.
 */
package cc.alvador.chejinjia.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VehicleSummary : Serializable {
    var sf: String = ""
    var hphm: String = ""
    var brandImg: String = ""
    var modelName: String = ""
    var hdzk: Int = 0
    /**
     * Gson reads and writes this under the JSON key "sry".
     */
    @SerializedName("sry")
    var owner: String = ""

}
