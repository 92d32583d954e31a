package cc.alvador.lib.util

import android.net.Uri
import java.io.File

object FileUriUtils {

    /**
     * Missing paths give null; existing files give a file-scheme Uri.
     */
    fun getFileUri(path: String): Uri? {
        val file = File(path)
        if (file.exists()) {
            return Uri.fromFile(file)
        }
        return null
    }
}
