/*
 * Builds a phone-number keypad from keyboard_phone. initViews takes every TextView child of the
 * four row containers as a key and makes this class its click listener, so tapping a key inserts
 * its label at the cursor of editText. setupListeners wires the dismiss icon to hide, a tap on the
 * delete icon to deleteChar, and a long press on it to clearText. View lookups go through this
 * class's own cache rather than the base class's.
 */
package cc.alvador.chejinjia.common.widget.keyboard

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cc.alvador.chejinjia.common.R

/**
 * 功能：手机号码输入键盘
 */
class PhoneKeyboard : BaseKeyboard, View.OnClickListener {

    private lateinit var childList: ArrayList<TextView>

    /** 缓存findViewById结果 */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutID(): Int {
        return R.layout.keyboard_phone
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // 初始化按钮集合
        childList = arrayListOf()

        // 添加第一排按钮
        val flexGroup1: LinearLayout = findCachedView(R.id.flexGroup1) as LinearLayout
        // If a row id is missing, the null lookup result makes the cast to LinearLayout throw.
        collectKeys(flexGroup1)

        // 添加第二排按钮
        val flexGroup2: LinearLayout = findCachedView(R.id.flexGroup2) as LinearLayout
        collectKeys(flexGroup2)

        // 添加第三排按钮
        val flexGroup3: LinearLayout = findCachedView(R.id.flexGroup3) as LinearLayout
        collectKeys(flexGroup3)

        // 添加第四排按钮
        val flexGroup4: LinearLayout = findCachedView(R.id.flexGroup4) as LinearLayout
        collectKeys(flexGroup4)
    }

    /**
     * 初始化点击事件
     */
    override fun setupListeners() {
        super.setupListeners()

        // 点击隐藏显示键盘
        val ivDismiss = findCachedView(R.id.ivDismiss) as ImageView
        ivDismiss.setOnClickListener {
            hide()
        }

        // 单击删除操作
        val ivDelete = findCachedView(R.id.ivDelete) as ImageView
        ivDelete.setOnClickListener {
            deleteChar()
        }

        // 长按清除操作
        (findCachedView(R.id.ivDelete) as ImageView).setOnLongClickListener {
            clearText()
            // Returning true consumes the long press, so the tap handler does not also run when
            // the finger lifts.
            true
        }
    }

    // ======================================== - 点击事件 - ===================================

    /**
     * 蒐集键盘按钮
     *
     * @param linearLayout 按钮容器
     */
    private fun collectKeys(linearLayout: ViewGroup) {
        // 收集TextView按键并设置点击事件
        val count: Int = linearLayout.childCount - 1
        // count is the last index, so the range is inclusive; an empty row gives 0..-1 and adds
        // nothing. Buttons count as keys because they extend TextView.
        for (i in 0..count) {
            val child: View = linearLayout.getChildAt(i)
            if (child is TextView) {
                childList.add(child)
                child.setOnClickListener(this)
            }
        }
    }

    /**
     * 按键点击，在光标处插入按键文本
     */
    override fun onClick(v: View) {
        // With text "13", the cursor at 1 and key "5", the result is "153". When editText is null,
        // the safe call skips the whole expression, including the !! argument.
        this.editText?.text?.insert(this.editText?.selectionStart!!, (v as TextView).text)
    }

    /**
     * 缓存findViewById的结果
     *
     * @param viewID 控件ID
     * @return 对应的控件
     */
    override fun findCachedView(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![viewID]
        if (view == null) {
            view = findViewById(viewID)
            viewCache!![viewID] = view
        }
        return view
    }
}
