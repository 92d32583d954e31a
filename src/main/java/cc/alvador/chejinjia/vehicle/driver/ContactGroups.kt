/*
 * Holds contact groups, each with an id, name and count, alongside a linkman string.
 */
package cc.alvador.chejinjia.vehicle.driver

import java.util.ArrayList

class ContactGroups {

    var groups : ArrayList<ContactGroup> = ArrayList()
    var linkman : String = ""

    class ContactGroup {
        var count : Int = 0
        var groupId : Int = 0
        var name : String = ""
    }
}
