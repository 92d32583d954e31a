/*
 * A key pad that types into the bound edit text. initViews scans the direct children of the key
 * container and registers each TextView except cancel and delete as a key, with this keyboard as
 * its click listener. A key press inserts that key's label at the cursor. Cancel calls hide(),
 * delete calls deleteChar(), and a long press on delete calls clearText(). initViews must run
 * before any key press, because it fills childList and wires the listeners.
 */
package cc.alvador.chejinjia.search.keyboard

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.common.widget.keyboard.BaseKeyboard
import cc.alvador.chejinjia.search.R

/**
 * 车牌键盘
 */
class PlateNumberKeyboard : BaseKeyboard, View.OnClickListener {
    /**
     * Holds only the keys found among the container's direct children. Views inside nested groups
     * are never scanned.
     */
    private lateinit var childList: ArrayList<TextView>

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutID(): Int = R.layout.keyboard_plate_number

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        childList = ArrayList()
        collectKeyViews(findViewById<ConstraintLayout>(R.id.clPlateNumber))
    }

    override fun setupListeners() {
        super.setupListeners()
        findViewById<CustomTextView>(R.id.ivCancel).setOnClickListener { hide() }
        findViewById<CustomTextView>(R.id.ivDelete).setOnClickListener { deleteChar() }
        // Returning true consumes the long press, so the ordinary click, and with it deleteChar,
        // does not also fire after clearText.
        findViewById<CustomTextView>(R.id.ivDelete).setOnLongClickListener {
            clearText()
            true
        }
    }

    private fun collectKeyViews(clKeyboard: ViewGroup) {
        for (i in 0 until clKeyboard.childCount) {
            val child = clKeyboard.getChildAt(i)
            // Cancel and delete are TextViews too, so they are excluded here to keep their own
            // listeners from setupListeners.
            if (child is TextView && child.id != R.id.ivCancel && child.id != R.id.ivDelete) {
                childList.add(child)
                child.setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View) {
        editText?.apply {
            val builder = this.text
            // The label is inserted in place at selectionStart, and any selected range is kept
            // rather than replaced. For example, with "AB" and the cursor after A, pressing "8"
            // gives "A8B".
            builder.insert(selectionStart, (v as TextView).text)
        }
    }
}
