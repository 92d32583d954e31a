/*
 * Immutable event holder carrying one String payload in its data property.
 */
package cc.alvador.chejinjia.common.event.push

class PushClickedEvent(val data: String)
