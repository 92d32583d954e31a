/*
 * Tracks one page load between reset calls: a main-frame error marks the load as failed and is
 * forwarded, and the first finish of a load without such an error is reported as onPageLoaded. The
 * caller must call reset before each new load.
 */
package cc.alvador.chejinjia.h5.webclient

import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import cc.alvador.chejinjia.h5.listener.H5WebListener

class H5WebViewClient(private val h5View: H5WebListener): WebViewClient() {

    private var mainFrameError = false
    private var finishNotified = false

    fun reset() {
        mainFrameError = false
        finishNotified = false
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        // After a main-frame error, onPageLoaded stays silent until the next reset.
        if (mainFrameError) {
            return
        }

        if (!finishNotified) {
            h5View.onPageLoaded()
            finishNotified = true
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)

        // Errors for subresources are ignored.
        if (request.isForMainFrame) {
            mainFrameError = true
            h5View.onReceivedError(request, error)
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Certificate errors cancel the request instead of proceeding.
        handler.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning false leaves every navigation to the WebView itself.
        return false
    }

}
