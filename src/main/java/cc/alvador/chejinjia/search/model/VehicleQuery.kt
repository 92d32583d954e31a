/*
 * Pairs sf and hphm, both starting as empty strings.
 */
package cc.alvador.chejinjia.search.model

class VehicleQuery{
    var sf=""
    var hphm=""
}
