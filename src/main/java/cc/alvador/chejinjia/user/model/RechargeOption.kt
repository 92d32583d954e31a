/*
 * Holds one recharge amount with its id and a selection flag.
 */
package cc.alvador.chejinjia.user.model

class RechargeOption {
    var id = 0

    var money = ""


    var isSelected = false
}
