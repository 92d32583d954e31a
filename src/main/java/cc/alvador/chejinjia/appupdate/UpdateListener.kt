/*
 * Receives update-check resets and coded failure or cancellation results.
 */
package cc.alvador.chejinjia.appupdate

interface UpdateListener {
    fun onReset()
    fun onError(code: Int, message: String)
}
