/*
 * Inflates a subclass-chosen layout into a FrameLayout keyboard, and the constructor runs the
 * initViews, initData, setupListeners and bindKeyboard hooks in that order. A shown flag guards
 * show and hide, so repeated calls do nothing. The protected editing helpers act on whatever
 * EditText is held in editText. findCachedView memoises findViewById lookups in a lazily created
 * map.
 */
package cc.alvador.chejinjia.common.widget.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import cc.alvador.lib.ext.goneViews
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.view.lifecycle.ViewLifecycle

/**
 * 描述：基础键盘类
 */
abstract class BaseKeyboard : FrameLayout, ViewLifecycle {

    /**
     * The editing helpers work on this field; while it is null they do nothing.
     */
    var editText: EditText? = null
    private var shown = false

    /** 缓存findViewById结果 */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 是否显示
     *
     * @param isShow 是否显示
     */
    private fun setShow(isShow: Boolean) {
        this.shown = isShow
    }

    /** 是否已显示 */
    fun isShow() = shown

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attaching to this makes the layout's views children of the keyboard, so findViewById on
        // the keyboard finds them.
        LayoutInflater.from(context).inflate(getLayoutID(), this, true)

        // These hooks run inside the superclass constructor, before a subclass's own property
        // initializers execute.
        initViews(null)
        initData(null)
        setupListeners()
        bindKeyboard()
    }

    /**
     * 显示键盘
     */
    fun show() {
        if (shown) return
        setShow(true)
        showViews(this)
    }

    /**
     * 隐藏键盘
     */
    fun hide() {
        // shown starts false, so calling hide() before any show() returns early and leaves the
        // visibility the layout sets.
        if (!shown) return
        setShow(false)
        goneViews(this)
    }

    /**
     * 初始化点击事件
     */
    override fun setupListeners() {
        super.setupListeners()

        // 键盘阻止点击事件向下传递
        setOnClickListener(NoOpClickListener)
    }

    /**
     * 删除当前光标的字符
     */
    protected fun deleteChar() {
        editText?.let {
            // 获取当前内容
            if (it.text.toString().isEmpty()) {
                return
            }

            // 获取光标位置
            val index = it.selectionStart

            // 已经删除到最前
            if (index == 0) {
                return
            }

            // 删除字符
            val editable = it.text
            // Removes only the character before selectionStart. With text "138" and the cursor at
            // 2, delete(1, 2) leaves "18". A selected range is not removed as a whole.
            editable.delete(index - 1, index)
        }
    }

    /**
     * 清空内容
     */
    protected fun clearText() {
        editText?.setText("")
    }

    /**
     * 空的点击事件
     */
    private object NoOpClickListener : View.OnClickListener {

        override fun onClick(v: View) {}
    }

    /**
     * 缓存findViewById的结果
     *
     * @param viewID 控件ID
     * @return 对应的控件
     */
    open fun findCachedView(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![viewID]
        // A null stored for an id reads back as null, so an id that is not found is looked up
        // again on every call.
        if (view == null) {
            view = findViewById(viewID)
            viewCache!![viewID] = view
        }
        return view
    }
}
