/*
 * Forwards page load progress to the H5WebListener and takes over file chooser requests for
 * images.
 */
package cc.alvador.chejinjia.h5.webclient

import android.net.Uri
import cc.alvador.chejinjia.h5.listener.H5WebListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class H5WebChromeClient(private val h5View: H5WebListener): WebChromeClient() {

    override fun onProgressChanged(view: WebView, progress: Int) {
        super.onProgressChanged(view, progress)
        h5View.setLoadProgress(progress)
    }

    override fun onShowFileChooser(
        view: WebView,
        filePathCallback: ValueCallback<Array<out Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        val acceptTypes = fileChooserParams.acceptTypes
        val types = mutableListOf<String>()

        acceptTypes.forEach {
            if (it.startsWith("image")) {
                types.add(it)
            }
        }

        if (types.isNotEmpty()) {
            h5View.setUriListener { uri: Uri ->
                filePathCallback.onReceiveValue(arrayOf(uri))
            }
            return true
        }
        return super.onShowFileChooser(view, filePathCallback, fileChooserParams)
    }

}
