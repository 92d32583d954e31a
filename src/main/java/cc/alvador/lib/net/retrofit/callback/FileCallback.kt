/*
 * Parses a response by writing its body to a file through a FileDownloader built from the
 * constructor's directory, name and offset. The downloader gets this callback, so its progress
 * reports reach onProgress. With no body, nothing is written and null is returned.
 */
package cc.alvador.lib.net.retrofit.callback

import cc.alvador.lib.net.retrofit.download.FileDownloader
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.File

abstract class FileCallback(destFileDir: String, destFileName: String, offset: Long) : ResultCallback<File>() {

    private val downloader = FileDownloader(destFileDir, destFileName, offset)

    init {
        downloader.setCallback(this)
    }

    override fun parseResponse(response: Response<ResponseBody>): File? {
        return downloadFile(response)
    }

    fun downloadFile(response: Response<ResponseBody>): File? {
        return response.body()?.let { body ->
            downloader.writeToFile(response.raw(), body)
        }
    }

}
