/*
 * Holds update-check fields, with defaults of zero or empty strings.
 */
package cc.alvador.chejinjia.appupdate.model

class UpdateInfo {

    var isForce = 0
    var isUpdate = 0
    var size: Long = 0
    var path = ""
    var version = ""
    var md5 = ""
    var desc = ""
}
