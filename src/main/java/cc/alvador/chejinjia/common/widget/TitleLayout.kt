/*
 * Builds a reusable title bar. It inflates its own child views, configures them from XML
 * attributes through the same public setters callers use, and then wires the back button. Most
 * setters return the layout itself so calls can be chained. The right side shows either text or an
 * icon, and setting one hides the other. A back click first runs the optional callback and then,
 * unless backHandled is set, finishes the hosting Activity.
 */
package cc.alvador.chejinjia.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cc.alvador.chejinjia.common.R
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.loadImage
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils

/**
 * 公共标题布局
 */
class TitleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Used as the bar colour when title_layout_background is absent, and so also as the fallback
     * status bar colour.
     */
    private val defaultBackground: Int = ResourceUtils.getColor(R.color.bgTitle)
    /**
     * The callback and backHandled are read at click time, so both can be changed at any point
     * after construction.
     */
    private var onBackClick: ((View) -> Unit)? = null
    private var backHandled = false

    init {
        // Inflation must come first, because applyAttributes and bindListeners look up the child
        // views by id and those lookups would fail on an empty layout.
        LayoutInflater.from(context).inflate(R.layout.layout_title, this, true)
        applyAttributes(attrs)
        bindListeners()
    }

    /**
     * 获取返回按钮视图
     */
    fun getBackImageView(): ImageView = findViewById(R.id.ivBack)

    /**
     * 获取标题文本视图
     */
    fun getTitleTextView(): TextView = findViewById(R.id.tvTitle)

    /**
     * 获取右侧文本视图
     */
    fun getRightTextView(): TextView = findViewById(R.id.tvRightText)

    /**
     * 获取右侧图标视图
     */
    fun getRightImageView(): ImageView = findViewById(R.id.ivRight)

    /**
     * 设置为 true 时，点击返回按钮不再自动关闭所在的 Activity。
     */
    fun setBackHandled(backHandled: Boolean): TitleLayout {
        // Only stops the automatic finish; the onBackClick callback still runs.
        this.backHandled = backHandled
        return this
    }

    /**
     * 添加返回按钮点击回调
     */
    fun setOnBackClick(click: ((View) -> Unit)): TitleLayout {
        this.onBackClick = click
        return this
    }

    /**
     * 隐藏返回按钮
     */
    fun hideBackImage() {
        invisibleViews(findViewById<ImageView>(R.id.ivBack))
    }

    /**
     * 设置标题文本颜色
     */
    fun setTitleColor(color: Int): TitleLayout {
        findViewById<CustomTextView>(R.id.tvTitle).setTextColor(color)
        return this
    }

    /**
     * 设置标题文本大小
     */
    fun setTitleSize(size: Float): TitleLayout {
        // The size is taken in raw pixels, so callers should pass px values such as those from
        // getDimension rather than sp.
        findViewById<CustomTextView>(R.id.tvTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        return this
    }

    /**
     * 设置标题文本
     */
    fun setTitle(title: CharSequence): TitleLayout {
        findViewById<CustomTextView>(R.id.tvTitle).text = title
        return this
    }

    /**
     * 设置标题栏背景色
     */
    fun setBarColor(color: Int): TitleLayout {
        setBackgroundColor(color)
        return this
    }

    /**
     * 设置右侧文本
     */
    fun setRightText(rightText: CharSequence): TitleLayout {
        // Empty text leaves the right side as it is, so applyAttributes can pass "" for an absent
        // attribute without hiding the icon.
        if (rightText.isNotEmpty()) {
            findViewById<CustomTextView>(R.id.tvRightText).text = rightText
            showViews(findViewById<CustomTextView>(R.id.tvRightText))
            // Text and icon are exclusive: showing the text hides the icon.
            invisibleViews(findViewById<ImageView>(R.id.ivRight))
        }
        return this
    }

    /**
     * 设置右侧文本颜色
     */
    fun setRightTextColor(color: Int): TitleLayout {
        findViewById<CustomTextView>(R.id.tvRightText).setTextColor(color)
        return this
    }

    /**
     * 设置右侧文本大小
     */
    fun setRightTextSize(size: Float): TitleLayout {
        findViewById<CustomTextView>(R.id.tvRightText).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        return this
    }

    /**
     * 添加右侧文本点击事件监听器
     */
    fun setOnRightTextClick(click: ((View) -> Unit)): TitleLayout {
        // The callback receives the clicked right-hand text view.
        findViewById<CustomTextView>(R.id.tvRightText).onThrottledClick { click.invoke(it) }
        return this
    }

    /**
     * 设置右侧图标
     * 本方法在设置了右边图标后，会自动隐藏右侧文本
     * @param drawableRes 资源图片
     * @param customWidth 图标的宽度([customWidth] + [R.dimen.common_title_layout_right_icon_padding_start] + [R.dimen.common_title_layout_right_icon_padding_end])
     * @param customHeight 图标的高度([customHeight] + [R.dimen.common_title_layout_right_icon_padding_top] + [R.dimen.common_title_layout_right_icon_padding_bottom])
     */
    fun setRightImage(drawableRes: Int, customWidth: Int, customHeight: Int) {
        findViewById<ImageView>(R.id.ivRight).run {
            layoutParams = layoutParams.apply {
                // Each padding dimension is truncated to an int before adding. For example,
                // customWidth 40 with paddings of 8.6 and 8.0 px gives 40 + 8 + 8 = 56.
                width = customWidth + ResourceUtils.getDimension(R.dimen.common_title_layout_right_icon_padding_start).toInt() + ResourceUtils.getDimension(R.dimen.common_title_layout_right_icon_padding_end).toInt()
                height = customHeight + ResourceUtils.getDimension(R.dimen.common_title_layout_right_icon_padding_top).toInt() + ResourceUtils.getDimension(R.dimen.common_title_layout_right_icon_padding_bottom).toInt()
            }
        }
        // Hiding the text here mirrors setRightText, keeping only one right-side element visible.
        invisibleViews(findViewById<CustomTextView>(R.id.tvRightText))
        showViews(findViewById<ImageView>(R.id.ivRight))
        findViewById<ImageView>(R.id.ivRight).loadImage(drawableRes)
    }

    /**
     * 添加右侧图标点击事件监听器
     */
    fun setOnRightImageClick(click: ((View) -> Unit)): TitleLayout {
        findViewById<ImageView>(R.id.ivRight).onThrottledClick { click.invoke(it) }
        return this
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout)
        // The bar colour doubles as the default status bar colour, so an unset statusBarBackground
        // makes the status bar match the bar. The status bar is only tinted when the context is an
        // Activity.
        array.getColor(R.styleable.TitleLayout_title_layout_background, defaultBackground).let {
            setBarColor(it)
            array.getColor(R.styleable.TitleLayout_title_layout_statusBarBackground, it).let { barColor ->
                if (context is Activity) StatusBarUtils.setStatusBarColor(context as Activity, barColor)
            }
        }
        // An absent title becomes "", which clears any text that comes from the layout.
        setTitle(array.getString(R.styleable.TitleLayout_title_layout_titleText) ?: "")
        // A size of -1 means the attribute is absent, so the layout's own size is kept.
        array.getDimension(R.styleable.TitleLayout_title_layout_titleSize, -1f).let { if (it != -1f) setTitleSize(it) }
        // A colour is applied only when set, since opaque white is also -1.
        if (array.hasValue(R.styleable.TitleLayout_title_layout_titleColor)) setTitleColor(array.getColor(R.styleable.TitleLayout_title_layout_titleColor, -1))
        setRightText(array.getString(R.styleable.TitleLayout_title_layout_rightText) ?: "")
        // As with the title size, -1 marks an absent attribute.
        array.getDimension(R.styleable.TitleLayout_title_layout_rightTextSize, -1f).let { if (it != -1f) setRightTextSize(it) }
        if (array.hasValue(R.styleable.TitleLayout_title_layout_rightTextColor)) setRightTextColor(array.getColor(R.styleable.TitleLayout_title_layout_rightTextColor, -1))
        // A resId of -1 means no icon attribute was given, so the right side keeps its layout
        // defaults.
        array.getResourceId(R.styleable.TitleLayout_title_layout_rightImageSrc, -1).let { resId ->
            if (resId != -1) {
                // -100 marks a missing size. If an icon is given with a width but no height, or
                // the reverse, inflation throws IllegalArgumentException.
                val customWidth = array.getDimensionPixelSize(R.styleable.TitleLayout_title_layout_rightImageWidth, -100)
                val customHeight = array.getDimensionPixelSize(R.styleable.TitleLayout_title_layout_rightImageHeight, -100)
                if (customWidth == -100 || customHeight == -100) throw IllegalArgumentException("使用title_layout_rightImageSrc属性时，必须同时设置title_layout_rightImageWidth和title_layout_rightImageHeight")
                setRightImage(resId, customWidth, customHeight)
            }
        }
        // The styled attribute array must be returned once all values have been read.
        array.recycle()
    }

    private fun bindListeners() {
        val ctx = context
        findViewById<ImageView>(R.id.ivBack).onThrottledClick {
            // The callback runs before finish, so it still sees a live Activity. With backHandled
            // set, only the callback runs.
            onBackClick?.invoke(it)
            // Only a context that is itself an Activity is finished; for any other context, the
            // click does nothing beyond the callback.
            if (backHandled.not() && ctx is Activity) ctx.finish()
        }
    }
}
