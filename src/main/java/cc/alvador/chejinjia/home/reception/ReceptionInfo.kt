/*
 * Holds the reception user and time, and the user and time of the add-vehicle entry.
 */
package cc.alvador.chejinjia.home.reception

class ReceptionInfo {
    var receptionTime: Long = 0
    var timeOfAddVehicle: Long = 0
    var receptionUserId: String = ""
    var receptionUser: String = ""
    var userNameOfAddVehicle: String = ""
}
