/*
 * Hosts a content view and optional left and right menus, and slides the whole layout sideways
 * with a horizontal drag to reveal a menu. Children are matched by the view ids taken from XML
 * attributes during the first onLayout, and the menus are placed off-screen on each side of the
 * content. dispatchTouchEvent scrolls the layout while the finger moves, with the scroll limited
 * by the menu bounds. On release, targetState picks open-left, open-right or closed, and
 * animateToState runs a Scroller that computeScroll follows frame by frame. A shared WeakReference
 * remembers the last animated layout, so touching down on another one closes it.
 */
package cc.alvador.lib.widget.recyclerview.swipe

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller

import cc.alvador.lib.R
import cc.alvador.lib.util.LogUtils

import java.lang.ref.WeakReference

class SwipeMenuLayout @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Filled from the swipe_leftMenu, swipe_rightMenu and swipe_content attributes; onLayout
     * compares each child's id with these values.
     */
    private var leftMenuId = 0
    private var rightMenuId = 0
    private var contentId = 0

    /**
     * Found in the first onLayout and cached; a slot that is already set is not looked up again.
     */
    private var leftMenuView: View? = null
    private var rightMenuView: View? = null
    private var contentView: View? = null
    /**
     * Content margins cached in onLayout; the touch clamp and the right menu position read them
     * later.
     */
    private var contentParams: MarginLayoutParams? = null

    private var touchSlop: Int = 0
    private lateinit var scroller: Scroller
    /**
     * Horizontal distance from the down point to the up point, positive when the finger ended to
     * the left; onInterceptTouchEvent and targetState read it.
     */
    private var dragDistance: Float = 0f

    /**
     * Reused on each measure to collect match_parent children that need a second pass.
     */
    private val mMatchParentChildren = ArrayList<View>(1)
    /**
     * Raw screen coordinates; downPoint holds the gesture start, and lastPoint holds the previous
     * event so each move scrolls only by its own delta.
     */
    private val downPoint = PointF()
    private val lastPoint = PointF()

    private var menuState = STATE_CLOSED

    /**
     * Share of a menu's width that must be revealed on release for it to snap open, e.g. menu
     * 200px and fraction 0.5 means more than 100px.
     */
    var fraction = 0.5f

    /**
     * When false, a drag toward that side snaps scrollX back to 0 instead of revealing the menu.
     */
    var leftMenuSwipeable = true
    var rightMenuSwipeable = true

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        scroller = Scroller(context)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout,
                defStyleAttr, 0)
        try {
            // Iterating indexCount visits only attributes actually set, so unset ones keep the
            // defaults above; typedArray is recycled in finally even if reading throws.
            for (i in 0 until typedArray.indexCount) {
                val attr = typedArray.getIndex(i)
                if (attr == R.styleable.SwipeMenuLayout_swipe_leftMenu) {
                    leftMenuId = typedArray.getResourceId(R.styleable.SwipeMenuLayout_swipe_leftMenu, -1)
                } else if (attr == R.styleable.SwipeMenuLayout_swipe_rightMenu) {
                    rightMenuId = typedArray.getResourceId(R.styleable.SwipeMenuLayout_swipe_rightMenu, -1)
                } else if (attr == R.styleable.SwipeMenuLayout_swipe_content) {
                    contentId = typedArray.getResourceId(R.styleable.SwipeMenuLayout_swipe_content, -1)
                } else if (attr == R.styleable.SwipeMenuLayout_swipe_leftMenuSwipeable) {
                    leftMenuSwipeable = typedArray.getBoolean(R.styleable.
                            SwipeMenuLayout_swipe_leftMenuSwipeable, true)
                } else if (attr == R.styleable.SwipeMenuLayout_swipe_rightMenuSwipeable) {
                    rightMenuSwipeable = typedArray.getBoolean(R.styleable
                            .SwipeMenuLayout_swipe_rightMenuSwipeable, true)
                } else if (attr == R.styleable.SwipeMenuLayout_swipe_fraction) {
                    fraction = typedArray.getFloat(R.styleable.SwipeMenuLayout_swipe_fraction, 0.5f)
                }
            }
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A clickable layout claims ACTION_DOWN in onTouchEvent, so later move and up events keep
        // arriving even over non-clickable areas.
        isClickable = true
        val count = childCount
        var maxHeight = 0
        var maxWidth = 0
        var childState = 0
        // If either side is not exact, match_parent children must be measured again once this
        // layout's own size is known.
        val measureMatchParentChildren = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY || View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY
        mMatchParentChildren.clear()
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val lp = child.layoutParams as MarginLayoutParams
                // Own size is the largest child plus its margins; padding is not added.
                maxWidth = Math.max(maxWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin)
                maxHeight = Math.max(maxHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
                childState = combineMeasuredStates(childState, child.measuredState)
                if (measureMatchParentChildren && (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                    mMatchParentChildren.add(child)
                }
            }
        }
        maxHeight = Math.max(maxHeight, this.suggestedMinimumHeight)
        // The height state is shifted into the height bits, as resolveSizeAndState expects for the
        // height dimension.
        this.setMeasuredDimension(resolveSizeAndState(Math.max(maxWidth,
                this.suggestedMinimumWidth), widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState shl 16))
        val matchParentCount = mMatchParentChildren.size
        // The second pass runs only when more than one match_parent child exists; a single one
        // keeps its first measurement.
        if (matchParentCount > 1) {
            for (i in 0 until matchParentCount) {
                val child = mMatchParentChildren[i]
                val lp = child.layoutParams as MarginLayoutParams
                val childWidthMeasureSpec: Int
                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // E.g. measured width 300 and margins 10 on each side gives an exact width of
                    // 280.
                    val width = Math.max(0, this.measuredWidth - lp.leftMargin - lp.rightMargin)
                    childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width)
                }
                val childHeightMeasureSpec: Int
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    val height = Math.max(0, this.measuredHeight - lp.topMargin - lp.bottomMargin)
                    childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height)
                }
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams
            = MarginLayoutParams(this.context, attrs)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = this.childCount
        var child: View
        for (i in 0..count - 1) {
            child = getChildAt(i)
            if (leftMenuView == null && child.id == leftMenuId) {
                leftMenuView = child
                child.isClickable = true
            } else if (rightMenuView == null && child.id == rightMenuId) {
                rightMenuView = child
                child.isClickable = true
            } else if (contentView == null && child.id == contentId) {
                contentView = child
                child.isClickable = true
            }
        }
        val paddingTop = paddingTop
        val paddingLeft = paddingLeft
        if (contentView != null) {
            // Content sits at the padding plus its margins at its measured size, so scrollX 0
            // shows the content alone.
            contentParams = contentView?.layoutParams as MarginLayoutParams
            val contentTop = paddingTop + contentParams!!.topMargin
            val contentLeft = paddingLeft + contentParams!!.leftMargin
            val contentRight = contentLeft + contentView!!.measuredWidth
            val contentBottom = contentTop + contentView!!.measuredHeight
            contentView!!.layout(contentLeft, contentTop, contentRight, contentBottom)
        }
        var menuMarginLeft: Int
        var menuMarginRight: Int
        var menuTop: Int
        var menuLeft: Int
        var menuRight: Int
        var menuBottom: Int
        if (leftMenuView != null) {
            val leftParams = leftMenuView?.layoutParams as MarginLayoutParams
            menuMarginLeft = leftParams.leftMargin
            menuMarginRight = leftParams.rightMargin
            menuTop = paddingTop + leftParams.topMargin
            // The left menu ends at x 0 and lies left of it, e.g. width 200 with no margins gives
            // -200..0, so a negative scrollX reveals it.
            menuLeft = 0 - leftMenuView!!.measuredWidth + menuMarginLeft - menuMarginRight
            menuRight = 0 - menuMarginRight
            menuBottom = menuTop + leftMenuView!!.measuredHeight
            leftMenuView!!.layout(menuLeft, menuTop, menuRight, menuBottom)
        }
        if (rightMenuView != null) {
            val rightParams = rightMenuView?.layoutParams as MarginLayoutParams
            menuMarginLeft = rightParams.leftMargin
            menuMarginRight = rightParams.rightMargin
            menuTop = paddingTop + rightParams.topMargin
            // The right menu starts past the content's right edge and margin; this uses
            // contentView!!, so a right menu needs a content view.
            menuLeft = contentView!!.right + contentParams!!.rightMargin + menuMarginLeft
            menuRight = menuLeft + rightMenuView!!.measuredWidth
            menuBottom = menuTop + rightMenuView!!.measuredHeight
            rightMenuView!!.layout(menuLeft, menuTop, menuRight, menuBottom)
        }
    }

    /**
     * The gesture is handled here rather than in onTouchEvent so it is seen even when a child
     * consumes the events; every path still calls super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(ev.rawX, ev.rawY)
                lastPoint.set(ev.rawX, ev.rawY)
                // A new touch closes whichever other layout was last animated.
                openedLayout?.get()?.let { if (it != this) it.closeMenu() }
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moved left, which matches scrolling toward the right
                // menu.
                val dx = lastPoint.x - ev.rawX
                val xDiff = Math.abs(downPoint.x - ev.rawX)
                val yDiff = Math.abs(downPoint.y - ev.rawY)
                // Once the vertical drag dominates and passes slop, the parent may intercept again
                // (for example, a list scrolling) and this menu closes; no horizontal scroll
                // happens.
                if (yDiff > xDiff) {
                    if (yDiff > touchSlop) {
                        parent.requestDisallowInterceptTouchEvent(false)
                        animateToState(SwipeMenuLayout.STATE_CLOSED)
                    }
                    return super.dispatchTouchEvent(ev)
                }
                // Past slop horizontally, this stops the parent from stealing the gesture.
                if (xDiff > touchSlop) parent.requestDisallowInterceptTouchEvent(true)

                // Clamping example: leftMenuView.left -200 and newScrollX -250 scrolls to -200;
                // newScrollX exactly 0 leaves the scroll unchanged.
                val newScrollX = scrollX + dx
                when {
                    newScrollX < 0 -> when {
                        leftMenuSwipeable && leftMenuView != null ->
                            scrollTo(Math.max(newScrollX.toInt(), leftMenuView!!.left), 0)
                        else -> scrollTo(0, 0)
                    }
                    newScrollX > 0 -> when {
                        rightMenuSwipeable && rightMenuView != null ->
                            scrollTo(Math.min(newScrollX.toInt(), rightMenuView!!.right - contentView!!.right
                                    - contentParams!!.rightMargin), 0)
                        else -> scrollTo(0, 0)
                    }
                }
                lastPoint.set(ev.rawX, ev.rawY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Measured from the down point, not the last move, so it reflects the whole
                // gesture.
                dragDistance = downPoint.x - ev.rawX
                animateToState(targetState)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Once the drag passes slop, the layout takes the move and up events, so children
            // receive cancel instead of a click; on up the distance is cleared.
            MotionEvent.ACTION_MOVE -> if (Math.abs(dragDistance) > touchSlop) return true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (Math.abs(dragDistance) > touchSlop) {
                    dragDistance = 0f
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    // 抬手后要滚动到的状态：拖动未超过 touchSlop 时保持原状态
    private val targetState: Int
        get() = when {
            // Taps and small drags keep the current state, e.g. slop 8 and drag 5 leave menuState
            // unchanged.
            this.touchSlop >= Math.abs(this.dragDistance) -> this.menuState
            // With a left menu width of 200 and fraction 0.5, scrollX -120 opens the left menu and
            // -80 closes it.
            scrollX < 0 && leftMenuView != null
                    && Math.abs(scrollX.toFloat()) > Math.abs(leftMenuView!!.width * this.fraction) ->
                STATE_OPENED_LEFT
            scrollX > 0 && rightMenuView != null
                    && Math.abs(scrollX.toFloat()) > Math.abs(rightMenuView!!.width * this.fraction) ->
                STATE_OPENED_RIGHT
            else -> STATE_CLOSED
        }

    /**
     * Scrolls from the current scrollX by the delta to the target, which is -menu width, +menu
     * width or 0. It records this layout as openedLayout in every branch, and invalidate starts
     * computeScroll.
     */
    private fun animateToState(state: Int) {
        when (state) {
            STATE_OPENED_LEFT -> {
                // E.g. scrollX -120 with width 200 gives a delta of -80, ending at -200.
                scroller.startScroll(scrollX, 0, -leftMenuView!!.width - scrollX, 0)
                openedLayout = WeakReference(this)
            }
            STATE_OPENED_RIGHT -> {
                scroller.startScroll(scrollX, 0, rightMenuView!!.width - scrollX, 0)
                openedLayout = WeakReference(this)
            }
            else -> {
                scroller.startScroll(scrollX, 0, -scrollX, 0)
                openedLayout = WeakReference(this)
            }
        }
        menuState = state
        invalidate()
    }

    /**
     * Each frame advances the Scroller and applies its position until the animation finishes.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            invalidate()
        }
    }

    /**
     * Also called on another layout from ACTION_DOWN to close it.
     */
    fun closeMenu() = animateToState(STATE_CLOSED)

    companion object {

        // 最近一次滚动过的菜单，按下其他条目时将其关闭
        private var openedLayout: WeakReference<SwipeMenuLayout>? = null

        // menuState starts at STATE_CLOSED; targetState and animateToState switch among these
        // three values.
        private val STATE_CLOSED = 3
        private val STATE_OPENED_LEFT = 1
        private val STATE_OPENED_RIGHT = 2
    }
}
