/*
 * Activity form of the H5 page: it places the WebView inside a LayoutStatusView under a
 * TitleLayout and a ProgressBar taken from a fixed layout. initState looks these views up before
 * the base initState runs. It also registers on the default EventBus, and onDestroy undoes that.
 * Progress, errors and titles from the web clients are shown in these views, and the title bar's
 * back click walks web history before it gives up. Any H5Config event posted on the bus finishes
 * the activity.
 */
package cc.alvador.chejinjia.h5.base

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import cc.alvador.chejinjia.common.widget.TitleLayout
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.bridge.BridgeH5
import cc.alvador.chejinjia.h5.config.H5Config
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 默认 H5 Activity，包含一个 TitleLayout
 */
abstract class DefaultH5Activity : BaseH5Activity() {
    protected lateinit var titleLayout: TitleLayout
    protected lateinit var layoutStatusView: LayoutStatusView
    private lateinit var progressBar: ProgressBar

    override fun getLayoutID(): Int {
        return R.layout.layout_web_page_default
    }

    override fun initState(savedInstanceState: Bundle?) {
        titleLayout = findTitleLayout()
        layoutStatusView = findLayoutStatusView()
        progressBar = findProgressBar()
        super.initState(savedInstanceState)
        // Paired with the unregister in onDestroy; onCloseAllWebViewEvent is the subscriber this
        // enables.
        EventBus.getDefault().register(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The same green is used for the status bar and the title bar; the right-hand text is the
        // close control wired in initListener.
        val barColor = ResourceUtils.getColor(R.color.green07)
        StatusBarUtils.setStatusBarColor(this, barColor)
        titleLayout.setBarColor(barColor)
        titleLayout.setRightText(ResourceUtils.getString(R.string.h5_close))
    }

    override fun initListener() {
        super.initListener()

        titleLayout.setOnBackClick {
            val view = webView
            // The flag reports whether the click was used for web history; with no view, or with
            // no history, it is false.
            if (view != null && view.canGoBack()) {
                webView?.goBack()
                titleLayout.setBackHandled(true)
            } else {
                titleLayout.setBackHandled(false)
            }
        }
        titleLayout.setOnRightTextClick {
            // Finishes the whole activity whatever the web history holds.
            finish()
        }

        // Retry reloads the URL through loadPage, which also swaps the error view back to
        // content.
        layoutStatusView.setOnErrorFunButtonClickListener {
            loadPage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun createWebView(): WebView {
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return WebView(this).also {
            it.layoutParams = lp
            // The view fills layoutStatusView, so that view must already be found when this runs;
            // over-scroll is turned off through the WebView's view property.
            layoutStatusView.addView(it)
            it.view.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        // A finished page also replaces any error view with the content.
        layoutStatusView.showContent()
    }

    override fun loadPage() {
        super.loadPage()
        layoutStatusView.showContent()
    }

    /**
     * 100 means finished and hides the bar and the loading dialog. Any other value shows the bar
     * and sets its progress, e.g. 40 gives a visible bar at 40.
     */
    override fun setLoadProgress(progress: Int) {
        if (progress == 100) {
            // 加载完成
            hideLoading()
            if (progressBar.visibility == View.VISIBLE)
                progressBar.visibility = View.GONE
        } else {
            if (progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }
            // A value below 100 that arrives after 100 brings the bar back; for example, 100 then
            // 0 shows it again at 0.
            progressBar.progress = progress
        }
    }

    /**
     * The failure text appears both as the title and in the error view.
     */
    override fun onReceivedError(request: WebResourceRequest, error: WebResourceError) {
        // Only the error code and description are logged, and the request is not read.
        LogUtils.error("加载网页出错 code = ${error.errorCode} desc = ${error.description}")
        // 加载失败 可以显示网络异常界面
        val title = ResourceUtils.getString(R.string.h5_load_fail)
        setPageTitle(title)
        layoutStatusView.showError(title)
    }

    override fun setPageTitle(title: String) {
        titleLayout.setTitle(title)
    }

    /**
     * Closing the page closes the activity.
     */
    override fun closePage() {
        finish()
    }

    override fun setUriListener(uriListener: (uri: Uri) -> Unit) {
        // This activity is passed as the host and uriListener as the action.
        BridgeH5.pickPicture(activity = this, action = uriListener)
    }

    /**
     * These return the views from layout_web_page_default, and initState calls them before
     * anything else.
     */
    protected fun findTitleLayout(): TitleLayout = findViewById(R.id.titleLayout)
    protected fun findLayoutStatusView(): LayoutStatusView = findViewById(R.id.layoutStatusView)
    protected fun findProgressBar(): ProgressBar = findViewById(R.id.progressBar)

    /**
     * Runs on the main thread for any posted H5Config, and the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseAllWebViewEvent(event: H5Config) {
        finish()
    }
}
