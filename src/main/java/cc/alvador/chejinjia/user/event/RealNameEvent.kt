/*
 * Posted by RealNameActivity with the submitted name once verification succeeds.
 */
package cc.alvador.chejinjia.user.event

class RealNameEvent(val name: String)
