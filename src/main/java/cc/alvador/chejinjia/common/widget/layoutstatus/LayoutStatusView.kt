/*
 * Overlays a container with empty, error and loading pages. The constructor adds them as children
 * 0, 1 and 2, so each state code equals the index of the child it reveals. switchState walks all
 * children, shows the one whose index matches the state and makes every other child invisible. It
 * then records the state and notifies the listener; a call for the current state does nothing. The
 * showEmpty family, the button setters and the align helpers only change views inside those pages,
 * found through a lazily filled id cache. None of them switches state.
 */
package cc.alvador.chejinjia.common.widget.layoutstatus

import android.app.Activity
import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cc.alvador.chejinjia.common.R
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.pnikosis.materialishprogress.ProgressWheel

/**
 * 功能：加载视图管理
 */
class LayoutStatusView : FrameLayout, LayoutStatus {
    /**
     * Each code is also a child index for switchState. STATE_CONTENT reveals whatever sits at
     * index 3, such as the first child declared inside this view in a layout file, since the
     * inflater adds such children after the constructor has placed the three pages.
     */
    companion object {

        const val STATE_EMPTY = 0

        const val STATE_ERROR = 1

        const val STATE_LOADING = 2

        const val STATE_CONTENT = 3
    }

    /** 状态切换监听 */
    private var layoutChangeListener: (Int.() -> Unit)? = null

    /** 缓存findViewById结果 */
    private var viewCache: HashMap<Int, View?>? = null

    /** 当前状态，避免反复被调用 */
    private var currentState: Int = STATE_CONTENT

    /* 页面ui定义 */
    private var emptyLayout: View

    private var errorLayout: View

    private var loadingLayout: View

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without attaching, so each page can be added at a fixed index below.
        emptyLayout = layoutInflater.inflate(R.layout.layout_load_empty, this, false)
        errorLayout = layoutInflater.inflate(R.layout.layout_load_error, this, false)
        loadingLayout = layoutInflater.inflate(R.layout.layout_load_loading, this, false)

        /* 加入Parent */
        addView(emptyLayout, 0)
        addView(errorLayout, 1)
        addView(loadingLayout, 2)

        // All three pages start invisible, which matches the initial STATE_CONTENT. An early
        // showContent() is therefore a no-op and fires no listener.
        invisibleViews(emptyLayout, errorLayout, loadingLayout)

        // The back buttons get a finish handler here only when the context is itself an Activity.
        if (context is Activity) {
            // 绑定返回事件
            (findCachedView(R.id.btnEmptyBack) as Button).onThrottledClick {
                context.finish()
            }

            (findCachedView(R.id.btnErrorBack) as Button).onThrottledClick {
                context.finish()
            }
        }

        /* 图片顶部间距减去导航栏高度，最小为0 */
        val navigationBarHeight = StatusBarUtils.getNavigationBarHeight()
        val contentHeight =
                ResourceUtils.getDimensionPixelSize(R.dimen.common_load_status_layout_image_margin_top) - navigationBarHeight
        // Clamped at zero. With a 200px dimension and a 144px navigation bar the margin is 56px;
        // with a 240px bar it is 0.
        val marginTop = if (contentHeight < 0) 0 else contentHeight

        // Converted to dp because setImageMarginTop takes dp and converts back to pixels.
        setImageMarginTop(DimenUtils.pxToDp(marginTop.toFloat()))
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * 显示空页面
     *
     * @param imageRes 图片
     * @param title 标题
     * @param desc 描述
     */
    fun showEmpty(imageRes: Int, title: String, desc: String) {
        (findCachedView(R.id.ivEmpty) as ImageView).loadImage(imageRes)
        (findCachedView(R.id.tvEmptyTitle) as TextView).text = title
        (findCachedView(R.id.tvEmptyDesc) as TextView).text = desc
    }

    /**
     * 显示空页面
     *
     * @param imageRes 图片
     * @param titleRes 标题
     * @param descRes 描述
     */
    fun showEmptyRes(imageRes: Int, @StringRes titleRes: Int, @StringRes descRes: Int) {
        (findCachedView(R.id.ivEmpty) as ImageView).loadImage(imageRes)
        (findCachedView(R.id.tvEmptyTitle) as TextView).text = ResourceUtils.getString(titleRes)
        (findCachedView(R.id.tvEmptyDesc) as TextView).text = ResourceUtils.getString(descRes)
    }

    /**
     * 显示空页面
     *
     * @param imageRes 图片
     * @param titleRes 标题
     * @param desc 描述
     */
    fun showEmptyResDesc(imageRes: Int, @StringRes titleRes: Int, desc: String) {
        (findCachedView(R.id.ivEmpty) as ImageView).loadImage(imageRes)
        (findCachedView(R.id.tvEmptyTitle) as TextView).text = ResourceUtils.getString(titleRes)
        (findCachedView(R.id.tvEmptyDesc) as TextView).text = desc
    }

    /** 显示空页面按钮 */
    fun showEmptyFunButton() {
        (findCachedView(R.id.btnEmptyFun) as Button).visibility = VISIBLE
    }

    /** 隐藏空页面返回按钮 */
    fun hideEmptyBackButton() {
        (findCachedView(R.id.btnEmptyBack) as Button).visibility = GONE
    }

    /**
     * 设置空页面按钮文本
     *
     * @param text 文本
     */
    fun setEmptyFunButtonText(text: String) {
        (findCachedView(R.id.btnEmptyFun) as Button).text = text
    }

    /**
     * 设置空页面按钮点击事件
     *
     * @param listener 点击事件
     */
    fun setOnEmptyFunButtonClickListener(listener: View.() -> Unit) {
        (findCachedView(R.id.btnEmptyFun) as Button).onThrottledClick { it.listener() }
    }

    /**
     * 设置空页面布局，如果原生Api不能满足，则可以使用自定义布局
     *
     * @param layout 自定义布局
     */
    fun setEmptyLayout(layout: View) {
        // 删除原来的Empty布局
        removeViewAt(0)
        // The replacement takes index 0, so STATE_EMPTY still maps to it. If the empty state is
        // current, the new layout stays invisible: showEmptyLayout will not reveal it, because a
        // switch to the same state returns early.
        addView(layout, 0)

        emptyLayout = layout
        invisibleViews(emptyLayout)
    }

    /**
     * Only switches state. Fill the page first with a showEmpty variant, which does not switch by
     * itself.
     */
    override fun showEmptyLayout() {
        switchState(STATE_EMPTY)
    }

    /** 隐藏Error页面返回 */
    fun hideErrorBackButton() {
        (findCachedView(R.id.btnErrorBack) as Button).visibility = GONE
    }

    /**
     * 设置错误布局按钮文本
     *
     * @param text 按钮文本
     */
    fun setErrorFunButtonText(text: String) {
        (findCachedView(R.id.btnErrorFun) as Button).text = text
    }

    /**
     * 设置错误布局按钮点击事件
     *
     * @param listener 点击事件
     */
    fun setOnErrorFunButtonClickListener(listener: View.() -> Unit) {
        (findCachedView(R.id.btnErrorFun) as Button).onThrottledClick { it.listener() }
    }

    /**
     * 显示错误布局
     *
     * @param text 错误文本
     */
    override fun showError(text: String) {
        (findCachedView(R.id.tvErrorDesc) as TextView).text = text
        switchState(STATE_ERROR)
    }

    /**
     * 显示加载布局
     *
     * @param text 加载文本
     */
    override fun showLoadingLayout(text: String) {
        switchState(STATE_LOADING)
        (findCachedView(R.id.tvLoading) as TextView).text = text
    }

    /** 显示内容 */
    override fun showContent() {
        switchState(STATE_CONTENT)
    }

    /**
     * 设置状态切换监听
     *
     * @param listener 监听
     */
    fun setOnLayoutChangeListener(listener: Int.() -> Unit) {
        // Replaces any earlier listener. It is called with the new state as receiver, and only
        // when the state actually changes.
        this.layoutChangeListener = listener
    }

    /**
     * 动态调整图片顶部位置
     *
     * @param marginTopDp 顶部Margin值
     */
    fun setImageMarginTop(marginTopDp: Float) {
        // 转换距离对齐
        val marginTop = DimenUtils.dpToPx(marginTopDp)

        // 更新ImageView位置
        val ivEmptyParams = (findCachedView(R.id.ivEmpty) as ImageView).layoutParams as LinearLayout.LayoutParams
        // Both image parents must be LinearLayouts for these casts. Reassigning layoutParams lets
        // the new margin apply on the next layout pass.
        ivEmptyParams.topMargin = marginTop
        (findCachedView(R.id.ivEmpty) as ImageView).layoutParams = ivEmptyParams

        // 更新Error页面ImageView位置
        val ivErrorParams = (findCachedView(R.id.ivError) as ImageView).layoutParams as LinearLayout.LayoutParams
        ivErrorParams.topMargin = marginTop
        (findCachedView(R.id.ivError) as ImageView).layoutParams = ivErrorParams
    }

    /**
     * 切换状态布局，状态相同时不处理
     *
     * @param state 状态
     */
    private fun switchState(state: Int) {
        if (this@LayoutStatusView.currentState == state) return

        // No state code reveals children past index 3, so they are made invisible on every switch.
        for (i in 0 until childCount) {
            val layout = getChildAt(i)

            if (i == state) {
                showViews(layout)
            } else {
                invisibleViews(layout)
            }
        }

        this@LayoutStatusView.currentState = state

        layoutChangeListener?.invoke(currentState)
    }

    /** 对齐大的加载Loading */
    fun alignLargeLoading() {
        // post runs the block later on the UI thread. y is shifted from its value at that moment,
        // so each call of either align method moves the loading views by another offset. The
        // offset is half the 109dp ring: at density 2, 218 / 2 = 109px, using integer division.
        post {
            /* 顶部Logo间距 */
            setImageMarginTop(10F)
            /* 对齐Loading圆环 */
            val loadingOffset = DimenUtils.dpToPx(109F) / 2
            (findCachedView(R.id.ivLoading) as ProgressWheel).y -= loadingOffset
            (findCachedView(R.id.tvLoading) as TextView).y -= loadingOffset
            /* 对齐错误描述 */
            val descOffset = DimenUtils.dpToPx(30F)
            // The same 30dp bottom margin goes on both the empty and the error description, whose
            // parents must be LinearLayouts.
            val tvEmptyDescParams = (findCachedView(R.id.tvEmptyDesc) as TextView).layoutParams as LinearLayout.LayoutParams
            tvEmptyDescParams.bottomMargin = descOffset
            (findCachedView(R.id.tvEmptyDesc) as TextView).layoutParams = tvEmptyDescParams

            val tvErrorDescParams = (findCachedView(R.id.tvErrorDesc) as TextView).layoutParams as LinearLayout.LayoutParams
            tvErrorDescParams.bottomMargin = descOffset
            (findCachedView(R.id.tvErrorDesc) as TextView).layoutParams = tvErrorDescParams
        }
    }

    /** 对齐小号Loading */
    fun alignSmallLoading() {
        // Same steps as alignLargeLoading, but with no top image margin and half of a 44dp ring,
        // for example 88 / 2 = 44px at density 2.
        post {
            /* 顶部Logo间距 */
            setImageMarginTop(0F)
            /* 对齐Loading圆环 */
            val loadingOffset = DimenUtils.dpToPx(44F) / 2
            (findCachedView(R.id.ivLoading) as ProgressWheel).y -= loadingOffset
            (findCachedView(R.id.tvLoading) as TextView).y -= loadingOffset
            /* 对齐错误描述 */
            val descOffset = DimenUtils.dpToPx(30F)
            val tvEmptyDescParams = (findCachedView(R.id.tvEmptyDesc) as TextView).layoutParams as LinearLayout.LayoutParams
            tvEmptyDescParams.bottomMargin = descOffset
            (findCachedView(R.id.tvEmptyDesc) as TextView).layoutParams = tvEmptyDescParams

            val tvErrorDescParams = (findCachedView(R.id.tvErrorDesc) as TextView).layoutParams as LinearLayout.LayoutParams
            tvErrorDescParams.bottomMargin = descOffset
            (findCachedView(R.id.tvErrorDesc) as TextView).layoutParams = tvErrorDescParams
        }
    }

    /** 缓存findViewById的结果 */
    fun findCachedView(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![viewID]
        // Null results are stored but read back as null, so missing ids are searched again each
        // time. A hit returns the cached view even if that view has since been removed, as the old
        // empty layout is by setEmptyLayout.
        if (view == null) {
            view = findViewById(viewID)
            viewCache!![viewID] = view
        }
        return view
    }
}
