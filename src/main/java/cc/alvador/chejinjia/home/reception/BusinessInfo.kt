/*
 * Holds business totals, the pending count and a follow-up flag.
 */
package cc.alvador.chejinjia.home.reception

class BusinessInfo {
    var businessCount: Int = 0 //业务总数
    var businessNumber: Int = 0//待接业务数量
    var isFollow: Boolean = false //是否跟进

}
