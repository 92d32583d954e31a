/*
 * Vertical column of letter views that highlights one letter at a time. setLetters builds one
 * entry and one child TextView per letter, and the two lists stay index-aligned, so entry i styles
 * child i. Touches map the finger's y to a child, move the selection and report the change to
 * LetterTouchListener, while setCurrentLetterPosition moves the selection from code without
 * reporting it. currentPosition holds the single selected index and is reset to 0 for each new
 * list.
 */
package cc.alvador.chejinjia.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import cc.alvador.chejinjia.common.R
import cc.alvador.lib.util.DimenUtils
import cc.alvador.lib.util.ResourceUtils

/**
 * 字母导航栏
 */
class LetterNavigationBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Zero, so letters sit flush against each other unless letter_margin is set.
     */
    private var defaultMargin: Int = 0
    private val defaultWidth = DimenUtils.dpToPx(16f)
    private val defaultHeight = DimenUtils.dpToPx(16f)

    private var letterWidth: Int = 0
    private var letterHeight: Int = 0
    private var letterMargin: Int = 0
    private var selectedDrawableRes: Int = 0
    private var unselectedDrawableRes: Int = 0
    private var selectedTextColor: Int = 0
    private var unselectedTextColor: Int = 0

    /**
     * Only an entry's selected flag decides which style its child view gets.
     */
    private val entries = ArrayList<LetterNavigationEntity>()

    init {
        readAttributes(context, attrs)
        orientation = VERTICAL
    }

    fun setLetters(list: List<String>) {
        // An empty list is ignored, and the old letters remain.
        if (list.isEmpty()) {
            return
        }
        entries.clear()
        // A new list replaces the letters shown and starts again at the first one.
        removeAllViews()
        currentPosition = 0
        for (i in 0..list.size - 1) {
            entries.add(LetterNavigationEntity(list[i], false))
        }
        entries.first().setSelected(true)
        addLetterViews()
    }

    fun setCurrentLetterPosition(position: Int) {
        setCurrentPosition(position, true)
    }

    fun setOnLetterTouchListener(listener: LetterTouchListener) {
        this.touchListener = listener
    }

    /**
     * Returning true for every event, including ACTION_DOWN, keeps the gesture's MOVE and UP
     * events coming to this view.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // The start of the touch is reported before the letter under the finger is
                // selected.
                touchListener?.onTouchStateChanged(true)
                setCurrentPosition(findLetterIndexAt(e.y), false)
            }
            MotionEvent.ACTION_MOVE -> setCurrentPosition(findLetterIndexAt(e.y), false)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchListener?.onTouchStateChanged(false)
        }
        return true
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.LetterNavigationBar)
        letterWidth = ta.getDimensionPixelSize(R.styleable.LetterNavigationBar_letter_width, defaultWidth)
        letterHeight = ta.getDimensionPixelSize(R.styleable.LetterNavigationBar_letter_height, defaultHeight)
        letterMargin = ta.getDimensionPixelSize(R.styleable.LetterNavigationBar_letter_margin, defaultMargin)
        // Without attributes, both backgrounds fall back to white; text is white when selected and
        // black otherwise.
        selectedDrawableRes = ta.getResourceId(R.styleable.LetterNavigationBar_letter_drawableSelected, android.R.color.white)
        unselectedDrawableRes = ta.getResourceId(R.styleable.LetterNavigationBar_letter_drawableUnselected, android.R.color.white)
        selectedTextColor = ta.getColor(R.styleable.LetterNavigationBar_letter_textColorSelected, ResourceUtils.getColor(android.R.color.white))
        unselectedTextColor = ta.getColor(R.styleable.LetterNavigationBar_letter_textColorUnselected, ResourceUtils.getColor(android.R.color.black))
        ta.recycle()
    }

    private var touchListener: LetterTouchListener? = null

    private fun addLetterViews() {
        if (entries.isEmpty()) {
            return
        }

        for ((index, entry) in entries.withIndex()) {
            val letterTextView = getLetterView()
            letterTextView.text = entry.getText()
            letterTextView.gravity = Gravity.CENTER
            val letterLayoutParams = LayoutParams(letterWidth, letterHeight)

            // The first letter starts selected to match currentPosition 0, and only later letters
            // get the top margin, so spacing falls between letters. Example: three 16px letters
            // with a 4px margin take 16+20+20 = 56px.
            if (index == 0) {
                letterTextView.setBackgroundResource(selectedDrawableRes)
                letterTextView.setTextColor(selectedTextColor)
            } else {
                letterTextView.setBackgroundResource(unselectedDrawableRes)
                letterTextView.setTextColor(unselectedTextColor)
                letterLayoutParams.topMargin = letterMargin
            }
            letterTextView.layoutParams = letterLayoutParams
            addView(letterTextView)
        }
    }

    private fun getLetterView(): TextView {
        val letterTextView = CustomTextView(context)
        // This colour is only a base, because addLetterViews then sets the colour by selection
        // state.
        letterTextView.setTextColor(ResourceUtils.getColor(R.color.black17))
        letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.font_10))
        letterTextView.setCustomTypeface(0)
        return letterTextView
    }

    private fun findLetterIndexAt(y: Float): Int {
        // child.y already includes the margins above the child, so a y in a gap returns -1.
        // Example: 16px letters with 4px margins span 0..16 and 20..36, so y=18 gives -1, which
        // setCurrentPosition ignores.
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (y >= child.y && y <= child.y + child.height) return i
        }
        return -1
    }

    private var currentPosition: Int = 0
    private fun setCurrentPosition(currentPosition: Int, scrolling: Boolean) {
        // Repeated MOVE events over the same letter stop here, so the listener hears only real
        // changes.
        if (this.currentPosition == currentPosition) {
            return
        }
        val letterCount = childCount
        // Also rejects the -1 from findLetterIndexAt and any position past the last child.
        if (currentPosition < 0 || letterCount <= currentPosition) {
            return
        }
        val oldLetter = entries[this.currentPosition]
        val currentLetter = entries[currentPosition]

        oldLetter.setSelected(false)
        currentLetter.setSelected(true)

        // Both restyles run before currentPosition is overwritten, because the old index is still
        // needed to reach the previous letter.
        updateLetterViewStyle(this.currentPosition)
        updateLetterViewStyle(currentPosition)

        this.currentPosition = currentPosition
        // Only touch-driven changes reach the listener.
        if (!scrolling) {
            touchListener?.onLetterChanged(currentLetter.getText(), currentPosition)
        }
    }

    private fun updateLetterViewStyle(letterPosition: Int) {
        val letter = entries[letterPosition]
        val letterTextView = getChildAt(letterPosition) as TextView

        if (letter.isSelected()) {
            letterTextView.setBackgroundResource(selectedDrawableRes)
            letterTextView.setTextColor(selectedTextColor)
        } else {
            letterTextView.setBackgroundResource(unselectedDrawableRes)
            letterTextView.setTextColor(unselectedTextColor)
        }
    }

    class LetterNavigationEntity(private val text: String, private var isSelected: Boolean) {
        fun getText(): String {
            return text
        }

        fun setSelected(selected: Boolean) {
            isSelected = selected
        }

        fun isSelected(): Boolean {
            return isSelected
        }

        /**
         * Equality and hash cover both the text and the selection, so an entity's hash changes
         * when setSelected flips it.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is LetterNavigationEntity) return false

            if (text != other.text) return false
            if (isSelected != other.isSelected) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + if (isSelected) 1 else 0
            return result
        }

        override fun toString(): String {
            return "LetterNavigationEntity(text=$text, isSelected=$isSelected)"
        }
    }

    /**
     * onTouchStateChanged gets true on ACTION_DOWN and false on UP or CANCEL; onLetterChanged gets
     * the newly selected text and its index.
     */
    interface LetterTouchListener {
        fun onTouchStateChanged(isTouch: Boolean)
        fun onLetterChanged(letter: String, position: Int)
    }

}
