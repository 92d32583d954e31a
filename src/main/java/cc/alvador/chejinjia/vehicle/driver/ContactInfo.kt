/*
 * Plain holder for a contact's name, nickname and phone, all empty by default.
 */
package cc.alvador.chejinjia.vehicle.driver

class ContactInfo {
    //姓名
    var name : String = ""
    //备注名
    var nickName : String = ""
    //手机号
    var phone : String = ""
}
