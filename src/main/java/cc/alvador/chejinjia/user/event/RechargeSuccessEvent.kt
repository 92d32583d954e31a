/*
 * Data-free event that RechargeActivity posts when a payment reports success.
 */
package cc.alvador.chejinjia.user.event

class RechargeSuccessEvent
