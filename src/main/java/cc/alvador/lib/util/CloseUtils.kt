/*
 * Adds a close() variant that logs any exception instead of throwing it.
 */
package cc.alvador.lib.util

import java.io.Closeable

fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: Exception) {
        LogUtils.printThrowable(e)
    }

}
