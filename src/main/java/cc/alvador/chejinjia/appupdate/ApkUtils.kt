/*
 * Checks a downloaded APK against an expected MD5 and byte size, then hands a verified file to the
 * system installer, optionally exiting the app. A missing file, an empty hash or a size mismatch
 * all return false.
 */
package cc.alvador.chejinjia.appupdate

import android.content.Context
import android.text.TextUtils
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.Md5Utils
import java.io.File

object ApkUtils {

    fun isApkValid(apk: File, md5: String, size: Long): Boolean {
        if (!apk.exists())
            return false

        val fileMd5 = Md5Utils.getFileMd5(apk)

        if (TextUtils.isEmpty(fileMd5))
            return false

        if (apk.length() != size)
            return false

        // Only a hash mismatch deletes the file; a wrong size returns false and leaves it on disk.
        if (!md5.equals(fileMd5, ignoreCase = true)) {
            apk.delete()
            return false
        }

        return true
    }

    fun install(context: Context, file: File, exitAfterInstall: Boolean) {
        AppUtil.installApk(context, file)

        if (exitAfterInstall) {
            AppUtil.exitApp()
        }
    }
}
