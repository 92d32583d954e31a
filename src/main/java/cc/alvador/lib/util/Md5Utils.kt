/*
 * Returns a file's MD5 digest as a string through the utility library's EncryptUtils.
 */
package cc.alvador.lib.util

import com.blankj.utilcode.util.EncryptUtils
import java.io.File

object Md5Utils {
    fun getFileMd5(file: File): String =  EncryptUtils.encryptMD5File2String(file)
}
