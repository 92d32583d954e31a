/*
 * Property-less event class, so receivers can react only to its type.
 */
package cc.alvador.chejinjia.common.event.push

class PushShowBadgeEvent
