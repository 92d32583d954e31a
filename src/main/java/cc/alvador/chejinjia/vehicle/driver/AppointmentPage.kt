/*
 * Holds one page of appointments; only the inner Appointment entries are Serializable, not the
 * page itself.
 */
package cc.alvador.chejinjia.vehicle.driver

import java.io.Serializable
import java.util.ArrayList

class AppointmentPage {
    /**
     * Stays null unless the parsed data supplies a next page.
     */
    var next_page_url: String? = null

    var data = ArrayList<Appointment>()


    class Appointment : Serializable {
        var as_id = 0
        var id = 0
        var is_overtime = 0
        var as_name: String = ""
        var appointment_time: String = ""
        var mark: String = ""
        var sf: String = ""
        var hphm: String = ""
    }



}
