/*
 * Mutable user record; every field starts empty or zero until assigned.
 */
package cc.alvador.chejinjia.common.model

class UserInfo {
    var token: String = ""
    var uid: String = ""
    var phone: String = ""
    var name: String = ""
    var shop_name: String = ""
    var authTrueName: Int = 0


}
