/*
 * Sets the result type to string keys mapped to string lists and leaves parsing to subclasses.
 */
package cc.alvador.lib.net.retrofit.callback

abstract class MapCallback : ResultCallback<Map<String, List<String>>>()
