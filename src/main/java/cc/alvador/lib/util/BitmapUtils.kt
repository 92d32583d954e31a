/*
 * Bitmap helpers built on Glide, the Tiny compressor and BitmapFactory: load a sized bitmap from a
 * URL, encode a bitmap as PNG bytes, compress an image file with callbacks, and read an image
 * file's type from its header.
 */
package cc.alvador.lib.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File

object BitmapUtils {

    fun loadBitmap(url: String, width: Int, height: Int): Bitmap? {
        val bitmap: Bitmap?
        try {
            // get() blocks the calling thread until the load ends; any failure is logged and
            // returned as null.
            bitmap = Glide.with(AppUtil.context).asBitmap().load(url).submit(width, height).get()
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
            return null
        }

        return bitmap
    }

    fun compressToBytes(bitmap: Bitmap, quality: Int = 100): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, output)
        val bytes = output.toByteArray()

        try {
            output.close()
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
        }

        return bytes
    }

    fun compressFile(path: String,
                     successAction: (File) -> Unit,
                     failAction: ((Throwable) -> Unit)?) {
        com.zxy.tiny.Tiny.getInstance()
                .source(path)
                .asFile()
                .compress(com.zxy.tiny.callback.FileCallback { success, data, error ->
                    if (success) successAction.invoke(File(data))
                    else failAction?.invoke(error)
        })
    }

    fun getImageType(path: String): String{
        var opts = BitmapFactory.Options()
        // With inJustDecodeBounds only the header is read, so no pixels are allocated; decodeFile
        // returns null but still fills outMimeType.
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opts)
        val mimeType = opts.outMimeType
        if (TextUtils.isEmpty(mimeType)) {
            throw IllegalArgumentException("未能识别的图片")
        } else {
            // Strip the leading "image/" from the MIME type
            val length = mimeType.length
            // For example, "image/png" gives "png".
            return mimeType.substring(6, length)
        }
    }
}
