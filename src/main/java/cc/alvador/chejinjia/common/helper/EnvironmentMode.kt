/*
 * Global mode switch where 1, 2 and 3 select dev, test and preview.
 */
package cc.alvador.chejinjia.common.helper

object EnvironmentMode{

  var mode: Int = 1

  fun isDev(): Boolean = mode == 1

  fun isTest(): Boolean = mode == 2

  fun isPreview(): Boolean = mode == 3

}
