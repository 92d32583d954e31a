/*
 * Stores strings and PNG bitmaps as one file per key under a cache directory, naming each file
 * after the key's hashCode. The companion hands out a single instance per absolute directory path,
 * and every access method is synchronized on that instance, so reads and writes to one directory
 * are serialized.
 */
package cc.alvador.lib.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * 描述：磁盘缓存，每个key存为缓存目录下的一个文件
 */
class ACache private constructor(private val cacheDir: File) {

    /**
     * The file name is the decimal hashCode and can be negative, for example "-1234".
     */
    private fun fileOf(key: String) = File(cacheDir, key.hashCode().toString())

    @Synchronized
    fun put(key: String, value: String) {
        // The directory is created on every put, so writes still work after clear or after the
        // directory has been deleted.
        cacheDir.mkdirs()
        fileOf(key).writeText(value)
    }

    @Synchronized
    fun put(key: String, value: Bitmap) {
        cacheDir.mkdirs()
        // The value is written as PNG, which is lossless, so the quality value of 100 is ignored.
        fileOf(key).outputStream().use { value.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Synchronized
    fun getAsString(key: String): String? {
        val file = fileOf(key)
        return if (file.exists()) file.readText() else null
    }

    @Synchronized
    fun getAsBitmap(key: String): Bitmap? {
        val file = fileOf(key)
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, in addition to
        // the missing-file case.
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    @Synchronized
    fun clear() {
        // listFiles returns null when the directory does not exist, so clear then does nothing;
        // only files directly inside the directory are deleted.
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    companion object {
        private val caches = HashMap<String, ACache>()

        @JvmStatic
        @Synchronized
        fun get(cacheDir: File): ACache = caches.getOrPut(cacheDir.absolutePath) { ACache(cacheDir) }
    }
}
