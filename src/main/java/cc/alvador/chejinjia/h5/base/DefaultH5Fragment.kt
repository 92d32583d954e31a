/*
 * Fragment form of the default H5 page, built on the same layout, with the WebView inside the
 * LayoutStatusView and a ProgressBar for load progress. initState finds the views, then colors the
 * status and title bars and hides the back image. Errors, titles and progress reported by the web
 * clients are shown in these views. The error view's button retries through loadPage, which also
 * puts the content back. Unlike the activity, it registers for no bus events and does not dismiss
 * a loading dialog.
 */
package cc.alvador.chejinjia.h5.base

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.widget.TitleLayout
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.h5.R
import cc.alvador.chejinjia.h5.bridge.BridgeH5
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView

/**
 * 默认 H5 Fragment，包含一个 TitleLayout
 */
abstract class DefaultH5Fragment : BaseH5Fragment() {
    protected lateinit var titleLayout: TitleLayout
    protected lateinit var layoutStatusView: LayoutStatusView
    private lateinit var progressBar: ProgressBar

    override fun getLayoutID(): Int = R.layout.layout_web_page_default

    /**
     * super.initData calls createWebView, which adds to layoutStatusView, so the views are found
     * first, in initState, which runs before it. The lookups need the fragment view to exist.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initState(savedInstanceState: Bundle?) {
        titleLayout = findTitleLayout()
        layoutStatusView = findLayoutStatusView()
        progressBar = findProgressBar()
        super.initState(savedInstanceState)
        val barColor = ResourceUtils.getColor(R.color.green07)
        // The !! throws a NullPointerException if the fragment has no activity at this point.
        StatusBarUtils.setStatusBarColor(this.activity!!, barColor)
        titleLayout.setBarColor(barColor)
        // The back image is hidden, and no back-click listener is set in this class.
        titleLayout.hideBackImage()
    }

    override fun initListener() {
        super.initListener()
        // Retry reloads the page, and loadPage then swaps the error view back to content.
        layoutStatusView.setOnErrorFunButtonClickListener {
            loadPage()
        }
    }

    override fun loadPage() {
        super.loadPage()
        layoutStatusView.showContent()
    }

    override fun createWebView(): WebView {
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The view is created with the host activity as context and added to layoutStatusView,
        // which initState has already found.
        return WebView(activity).also {
            it.layoutParams = lp
            layoutStatusView.addView(it)
            it.view.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        layoutStatusView.showContent()
    }

    override fun setLoadProgress(progress: Int) {
        // Here 100 only hides the bar; for example, 30 then 100 shows the bar at 30 and then hides
        // it.
        if (progress == 100) {
            // 加载完成
            if (progressBar.visibility == View.VISIBLE)
                progressBar.visibility = View.GONE
        } else {
            if (progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = progress
        }
    }

    /**
     * The failure text is shown as title and error message.
     */
    override fun onReceivedError(request: WebResourceRequest, error: WebResourceError) {
        // Only the code and description are logged; the same failure text then goes to the title
        // and the error view.
        LogUtils.error("加载网页出错 code = ${error.errorCode} desc = ${error.description}")
        // 加载失败 可以显示网络异常界面
        val title: String = ResourceUtils.getString(R.string.h5_load_fail)
        setPageTitle(title)

        layoutStatusView.showError(title)
    }

    override fun setPageTitle(title: String) {
        titleLayout.setTitle(title)
    }

    override fun setUriListener(uriListener: (uri: Uri) -> Unit) {
        // Nothing happens when the fragment has no activity; otherwise the cast needs a
        // MyBaseActivity.
        activity?.let {
            BridgeH5.pickPicture(activity = it as MyBaseActivity, action = uriListener)
        }
    }

    /**
     * Unlike DefaultH5Activity, closing the page leaves the fragment open.
     */
    override fun closePage() {

    }

    override fun onDestroyView() {
        // Only the base runs, and it tears down the WebView and bridge.
        super.onDestroyView()
    }


    /**
     * view!! throws whenever the fragment has no view, as before onCreateView or after
     * onDestroyView.
     */
    protected fun findTitleLayout(): TitleLayout = view!!.findViewById(R.id.titleLayout)
    protected fun findLayoutStatusView(): LayoutStatusView =
        view!!.findViewById(R.id.layoutStatusView)

    protected fun findProgressBar(): ProgressBar = view!!.findViewById(R.id.progressBar)
}
