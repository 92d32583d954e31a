/*
 * Carries a balance value, held as a string, as an event.
 */
package cc.alvador.chejinjia.user.event

class BalanceEvent(val balance: String)
