/*
 * Fragment that hosts one WebView and wires it to a BridgeH5 and to H5 web clients that report
 * back through H5WebListener. initData creates the view and the bridge before setupWebView
 * configures them. onFirstVisible starts the first load, and onPageLoaded hands getInitData to the
 * page through the bridge. Activity results are passed on to the bridge, and onDestroyView blanks,
 * detaches and destroys the view before it releases the bridge.
 */
package cc.alvador.chejinjia.h5.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebSettings
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.view.base.MyBaseFragment
import cc.alvador.chejinjia.h5.bridge.BridgeH5
import cc.alvador.chejinjia.h5.listener.H5WebListener
import cc.alvador.chejinjia.h5.webclient.H5WebChromeClient
import cc.alvador.chejinjia.h5.webclient.H5WebViewClient
import com.tencent.smtt.sdk.WebView

/**
 * 基于 [MyBaseFragment] 的 H5 页面
 *
 * <ul>
 *     <li>有三个抽象方法，[getUrl]、[createWebView]和[getInitData]</li>
 *     <li>[getUrl]用于在[loadPage]里加载H5页面设置的Url</li>
 *     <li>[createWebView]用于动态创建[WebView]</li>
 *     <li>[getInitData]在[onPageLoaded]里传给[BridgeH5.alvadorInit]</li>
 * </ul>
 *
 */
abstract class BaseH5Fragment : MyBaseFragment(), H5WebListener {

    private var webView: WebView? = null
    protected var bridge: BridgeH5? = null; private set
    private lateinit var webChromeClient: H5WebChromeClient
    private lateinit var webViewClient: H5WebViewClient

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        webView = createWebView()
        // The bridge takes the new view and the host activity, and the cast requires that activity
        // to be a MyBaseActivity.
        bridge = BridgeH5(webView!!, activity as MyBaseActivity, this)
        // setupWebView registers bridge as the JavaScript interface, so it has to run after bridge
        // is assigned.
        setupWebView()
    }


    override fun initListener() {
        super.initListener()
        // 屏蔽网页的长按事件
        webView?.setOnLongClickListener { true }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // The placeholder title stays until setPageTitle is called again, and the URL is loaded
        // only once the fragment first becomes visible.
        setPageTitle("加载中...")
        loadPage()
    }

    override fun onDestroyView() {
        webView?.let { view ->
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            view.clearHistory()

            (view.parent as ViewGroup).removeView(view)
            view.removeAllViews()
            view.destroy()
            // After this both fields are null, so later calls such as onActivityResult or isLazy
            // find no view and no bridge and skip their web work.
            webView = null

            bridge?.destroyReference()
            bridge = null
        }
        super.onDestroyView()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base handling runs first, and the result reaches the bridge only while it still
        // exists.
        bridge?.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Page scripts reach the bridge under the name "alvadorWebViewApp". mixedContentMode is only
     * set on API 21 and above.
     */
    private fun setupWebView() {
        webView?.let { view ->
            view.settings.javaScriptEnabled = true
            view.settings.cacheMode = WebSettings.LOAD_DEFAULT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            view.addJavascriptInterface(bridge, "alvadorWebViewApp")

            webViewClient = H5WebViewClient(this)
            view.webViewClient = webViewClient

            webChromeClient = H5WebChromeClient(this)
            view.webChromeClient = webChromeClient
        }
    }

    override fun onPageLoaded() {
        bridge?.alvadorInit(getInitData())
    }

    override fun loadPage() {
        // webViewClient is lateinit and only set in setupWebView, so calling loadPage before
        // initData throws; reset runs before every load.
        webViewClient.reset()
        webView?.loadUrl(getUrl())
    }

    override fun isLazy(): Boolean {
        // When the view has history, this goes back one page and returns true; otherwise the base
        // result is returned.
        return if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            super.isLazy()
        }
    }

    abstract fun getUrl(): String

    /**
     * 此函数在[initData]里被调用，用于创建[WebView]
     */
    abstract fun createWebView(): WebView

    /**
     * 返回的数据会在[onPageLoaded]里通过[BridgeH5.alvadorInit]传给H5端
     */
    abstract fun getInitData(): String
}
