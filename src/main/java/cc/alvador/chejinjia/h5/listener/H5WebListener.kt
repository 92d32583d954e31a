package cc.alvador.chejinjia.h5.listener

import android.net.Uri
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

/**
 * Callbacks between the web page and the screen that hosts it.
 */
interface H5WebListener {
    fun loadPage()

    fun onPageLoaded()

    fun onReceivedError(request: WebResourceRequest, error: WebResourceError)

    fun setLoadProgress(progress: Int)

    fun setPageTitle(title: String)

    fun closePage()

    fun setUriListener(listener: (Uri) -> Unit)
}
