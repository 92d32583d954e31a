/*
 * Holds a single read-only integer code with no other behaviour.
 */
package cc.alvador.chejinjia.home.type

class ItemCode(val code: Int)
