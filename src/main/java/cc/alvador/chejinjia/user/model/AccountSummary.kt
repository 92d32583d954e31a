/*
 * Holds account totals as numbers, all zero until they are assigned.
 */
package cc.alvador.chejinjia.user.model

class AccountSummary {
    var account = 0f


    var authTrueName = 0
    var qouteCount = 0
    var qouteFinishedCount = 0
    var qouteUnexpiredCount = 0
    var queryCount = 0
    var querySuccessCount = 0
}
