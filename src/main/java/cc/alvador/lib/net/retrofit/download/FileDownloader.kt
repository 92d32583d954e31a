/*
 * Streams an OkHttp response body into a file and reports progress to a ResultCallback on the UI
 * thread. When the file already exists, writing resumes at a byte offset. writeToFile fills in a
 * default directory and resolves a file name when either is empty. It then creates the directory
 * and copies the body in 8 KB chunks through a RandomAccessFile. Directory, name and offset are
 * instance state that writeToFile overwrites, so later calls on the same instance reuse the
 * resolved values. Progress is reported only if setCallback was called first.
 */
package cc.alvador.lib.net.retrofit.download

import android.os.Environment
import android.text.TextUtils
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.net.retrofit.model.TransferProgress
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.closeQuietly
import cc.alvador.lib.util.LogUtils
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class FileDownloader(destFileDir: String, destFileName: String, offset: Long) {
    private var destDir: String = destFileDir
    private var fileName: String = destFileName
    private var callback: ResultCallback<File>? = null
    private var offset = offset

    /**
     * The chained constructors leave the directory and name empty and the offset at 0. writeToFile
     * resolves the empty values.
     */
    constructor() : this("")

    constructor(fileName: String) : this("", fileName)

    constructor(folder: String, fileName: String) : this(folder, fileName, 0L)

    fun setCallback(callback: ResultCallback<File>) {
        this.callback = callback
    }

    fun writeToFile(response: Response, body: ResponseBody): File? {
        val url = response.request().url().toString()

        // An empty directory falls back to <external storage>/Download/, which is stored in
        // destDir for later calls.
        if (TextUtils.isEmpty(destDir)) {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            destDir = externalStorageDirectory.absolutePath + downloadDirSuffix
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = resolveFileName(response, url)
        }

        // 检查目录是否存在
        val dir = File(destDir)
        if (!dir.exists()) {
            dir.mkdirs() //create folders
        }

        val file = File(dir, fileName)
        // Read before opening, which creates the file.
        val exists = file.exists()
        // Mode "rwd" writes each change to the file content synchronously to storage.
        val raf = RandomAccessFile(file, "rwd")
        if (exists) {
            raf.seek(offset)
        } else {
            // With no existing file the offset is reset, so the total and the byte counts are not
            // shifted.
            offset = 0
        }

        var input: InputStream? = null
        val buf = ByteArray(8192)
        try {
            input = body.byteStream()
            // The total includes the bytes already on disk. For example, offset 1000 plus a
            // 4000-byte body gives 5000. When contentLength() returns -1 for an unknown length,
            // the total becomes offset - 1.
            val contentLength = body.contentLength() + offset
            val progress = TransferProgress()
            progress.contentLength = contentLength
            var len = input.read(buf)
            // the first update also carries the resume offset, later ones only the chunk just read
            var count = offset.toInt() + len
            while (len != -1) {
                raf.write(buf, 0, len)
                // count is passed to progress.update, and its lambda posts the report to the UI
                // thread. With a null callback nothing is reported.
                progress.update(count.toLong()) {
                    AppUtil.runOnUiThread {
                        callback?.onProgress(it.bytesWritten, it.contentLength, it.fraction, it.bytesPerSecond)
                    }
                }
                count = input.read(buf)
                len = count
            }
        } finally {
            if (input != null) {
                input.closeQuietly()
            }
            raf.closeQuietly()
        }
        return file
    }


    private fun parseContentDisposition(response: Response): String? {
        val contentDisposition = response.header("Content-Disposition")
        if (contentDisposition != null) {
            // All double quotes are removed first, and filename= is checked before filename*=. So
            // a header with both returns the plain value, and attachment; filename="a.pdf"; size=3
            // gives a.pdf.
            var unquoted = contentDisposition.replace("\"".toRegex(), "")
            val startFilename = unquoted.indexOf("filename=")
            if (startFilename != -1) {
                return unquoted.substring(startFilename + "filename=".length).substringBefore(";").trim()
            }
            val startFilenameStar = unquoted.indexOf("filename*=")
            if (startFilenameStar != -1) {
                unquoted = unquoted.substring(startFilenameStar + "filename*=".length)
                // filename*=UTF-8''report.pdf yields report.pdf. Any other charset prefix stays
                // part of the name.
                if (unquoted.startsWith("UTF-8\'\'")) {
                    unquoted = unquoted.substring("UTF-8\'\'".length)
                }
                return unquoted.substringBefore(";").trim()
            }
        }

        return null
    }

    fun resolveFileName(response: Response, url: String): String {
        // Sources are tried in order: the header, then the URL, then a timestamp name.
        var filename = parseContentDisposition(response) ?: ""
        if (TextUtils.isEmpty(filename)) {
            // not parse content
            filename = parseUrlFileName(url) ?: ""
        }


        if (TextUtils.isEmpty(filename)) {
            // not parse url
            filename = "unknownfile_" + System.currentTimeMillis()
        }
        try {
            filename = URLDecoder.decode(filename, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogUtils.printThrowable(e)
        }
        // After decoding, only the part after the last / or \ is kept, so ../../x becomes x and
        // the name refers to a single entry in destDir.
        filename = filename.substringAfterLast('/').substringAfterLast('\\')
        if (TextUtils.isEmpty(filename) || filename == "." || filename == "..") {
            filename = "unknownfile_" + System.currentTimeMillis()
        }


        return filename
    }

    private fun parseUrlFileName(url: String): String? {
        // Trailing empty segments are dropped, so a trailing slash does not give an empty name. An
        // empty URL gives null.
        val nonEmptyUrlSegments = url.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        nonEmptyUrlSegments.forEach {
            if (it.contains("?")) {
                val indexQ = it.indexOf("?")
                if (indexQ != -1) {
                    return it.substring(0, indexQ)
                }
            }
        }

        return if (nonEmptyUrlSegments.isEmpty()) {
            null
        } else {
            nonEmptyUrlSegments[nonEmptyUrlSegments.size - 1]
        }
    }

    companion object {
        private val downloadDirSuffix = File.separator + "Download" + File.separator
    }
}
