/*
 * An update listener that does nothing on error or reset, so update checks run without any
 * callback reaction.
 */
package cc.alvador.chejinjia.main

import cc.alvador.chejinjia.appupdate.UpdateListener

internal class EmptyAppUpdateCallback: UpdateListener {

  override fun onError(errorCode: Int, message: String) {
  }

  override fun onReset() {
  }

}
