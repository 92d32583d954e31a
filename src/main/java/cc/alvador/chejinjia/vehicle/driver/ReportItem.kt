/*
 * Serializable report line with text, a number, spacing and a read flag that defaults to 1.
 */
package cc.alvador.chejinjia.vehicle.driver

import java.io.Serializable

class ReportItem : Serializable {
    var type = 0
    var content = ""            //文本内容
    var reportNumber = ""
    var marginTop = 0.0f        //上下间距
    var isRead : Int = 1
}
