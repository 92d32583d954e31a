/*
 * Immutable event holder whose only payload is the Boolean newData flag.
 */
package cc.alvador.chejinjia.common.event.home

class UpdateHomeBusinessSuccessEvent(val newData: Boolean)
