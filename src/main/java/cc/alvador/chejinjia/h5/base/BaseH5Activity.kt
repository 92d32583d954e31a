/*
 * Hosts a web page in a subclass-supplied WebView and connects it to native code through BridgeH5.
 * Setup runs in the base activity's hooks: initState builds the view and bridge and configures
 * settings and clients, initData shows a loading message, and initView starts the first load.
 * H5WebViewClient reports the first clean finish of each load as onPageLoaded, which pushes
 * getInitData to the page through the bridge. onDestroy tears the view down and releases the
 * bridge.
 */
package cc.alvador.chejinjia.h5.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.bridge.BridgeH5
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.chejinjia.h5.webclient.H5WebChromeClient
import cc.alvador.chejinjia.h5.webclient.H5WebViewClient
import cc.alvador.lib.util.ResourceUtils
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

abstract class BaseH5Activity : MyBaseActivity(), H5WebListener {

    protected var webView: WebView? = null
        private set
    protected var bridge: BridgeH5? = null
        private set

    private lateinit var webChromeClient: H5WebChromeClient
    private lateinit var webViewClient: H5WebViewClient

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        webView = createWebView()
        // The bridge must exist before initWebView registers it as the JavaScript interface;
        // swapping these calls would pass a null bridge.
        bridge = BridgeH5(webView!!, this, this)
        initWebView()
        setAutoLoadEnabled(false)
    }

    abstract fun createWebView(): WebView

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        showLoading(ResourceUtils.getString(R.string.common_loading))
    }

    override fun initListener() {
        super.initListener()
        // Consumes long presses so the web view's own long-press handling does not run.
        webView?.setOnLongClickListener(ConsumingLongClickListener)
    }

    override fun initView() {
        super.initView()
        // Runs after initState, which sets the lateinit webViewClient used by loadPage.
        loadPage()
    }

    override fun onDestroy() {
        val view = webView
        if (view != null) {
            // Replaces the document and clears history before detaching and destroying the view;
            // the bridge then gets destroyReference and is cleared.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            view.clearHistory()

            (view.parent as ViewGroup).removeView(view)
            view.removeAllViews()
            view.destroy()
            webView = null

            bridge?.destroyReference()
            bridge = null
        }
        super.onDestroy()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        bridge?.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val web = webView
        if (web != null) {
            val setting = web.settings
            setting.javaScriptEnabled = true
            setting.cacheMode = WebSettings.LOAD_DEFAULT

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 2: 兼容模式，仅允许图片等被动混合内容，不加载不安全的脚本
                setting.mixedContentMode = 2
            }

            // Exposes the bridge to page scripts under the name alvadorWebViewApp.
            web.addJavascriptInterface(bridge, "alvadorWebViewApp")

            webViewClient = H5WebViewClient(this)
            web.webViewClient = webViewClient

            webChromeClient = H5WebChromeClient(this)
            web.webChromeClient = webChromeClient
        }
    }

    override fun onPageLoaded() {
        bridge?.alvadorInit(getInitData())
    }

    override fun loadPage() {
        // Clearing the client's flags first lets this load track its own error state and report
        // its own single onPageLoaded.
        webViewClient.reset()
        webView?.loadUrl(getUrl())
    }

    abstract fun getInitData(): String

    abstract fun getUrl(): String

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Back steps through web history while any remains; only then does the key reach the
        // activity.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) { //表示按返回键
            webView!!.goBack() //后退
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
