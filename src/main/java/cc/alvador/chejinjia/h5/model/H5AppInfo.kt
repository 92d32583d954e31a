/*
 * Mutable holder of token, platform, device id, app version and source page, with a fixed product
 * value.
 */
package cc.alvador.chejinjia.h5.model

class H5AppInfo {

    var token: String = ""

    /**
     * 平台
     */
    var platform: String = ""

    /**
     * 设备id
     */
    var UUID: String = ""

    /**
     * 版本号
     */
    var appVersion: String = ""

    var fromPage: String = ""

    val product: String = "xiaomaebao"

}
