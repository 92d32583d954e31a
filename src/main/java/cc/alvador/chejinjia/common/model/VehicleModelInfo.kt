/*
 * Plain mutable holder of sf, hphm and brand and model fields.
 */
package cc.alvador.chejinjia.common.model

class VehicleModelInfo {
    var sf: String = ""
    var hphm: String = ""
    var brandName: String = ""
    var modelId: String = ""
    var modelName: String = ""

}
