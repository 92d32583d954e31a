/*
 * Replaces the router's dex scan in Robolectric by listing the compiled classes of a package from
 * the test class path.
 */
package cc.alvador.chejinjia

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** Stands in for the device's dex files: lists the generated route classes from the class path. */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
class ShadowClassUtils {
    companion object {
        @JvmStatic
        @Implementation
        fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
            // Dotted package names become resource paths, so "a.b" is looked up as "a/b".
            val dir = packageName.replace('.', '/')
            // Only file: URLs are read, so classes inside jars are skipped; each directory is
            // listed without recursion, and a file "X.class" in package "a.b" becomes "a.b.X".
            return ShadowClassUtils::class.java.classLoader.getResources(dir).toList()
                .filter { it.protocol == "file" }
                .flatMap { File(it.toURI()).list().orEmpty().filter { n -> n.endsWith(".class") } }
                .map { "$packageName.${it.removeSuffix(".class")}" }
                .toSet()
        }
    }
}
