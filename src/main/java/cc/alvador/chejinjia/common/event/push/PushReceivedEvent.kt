/*
 * Immutable event holder whose only content is the String in data.
 */
package cc.alvador.chejinjia.common.event.push

class PushReceivedEvent(val data: String)
