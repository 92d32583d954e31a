/*
 * Base dialog fragment that styles its window, builds its content from a layout id or createView,
 * and runs the ViewLifecycle hooks. onCreateView removes the title, makes the window background
 * transparent, applies the cancel settings and zero decor padding, then returns the content.
 * onActivityCreated runs initState, initData, initListener and initView. onStart then sizes, dims
 * and positions the window from the overridable getters. Showing goes through transactions
 * committed with state loss allowed, and an optional dismiss action runs on each onDismiss. The
 * findView cache is emptied when the view is destroyed.
 */
package cc.alvador.lib.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.view.lifecycle.ViewLifecycle

abstract class BaseDialogFragment : DialogFragment(), ViewLifecycle {
    /**
     * Set through setDismissAction; each call replaces the previous action, so only the last one
     * runs.
     */
    private var dismissAction: (() -> Unit)? = null

    /**
     * 当前dialog的View 缓存
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initState(savedInstanceState: Bundle?) {
        super<ViewLifecycle>.initState(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initView() {
        super.initView()
    }

    override fun createView(): View? {
        return super.createView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestFeature has to run before content is added to the window, which is why the window
        // styling happens here rather than in onStart.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(isCancelOnTouchOutside())
        isCancelable = isDialogCancelable()
        dialog.window.decorView.setPadding(0, 0, 0, 0)

        val layoutId = getLayoutID()
        val view: View?
        if (layoutId == 0) {
            view = createView()
            if (view == null) {
                throw NullPointerException("ContentView can not be null")
            }
        } else {
            view = inflater.inflate(layoutId, container, false)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initState(savedInstanceState)
        initData(savedInstanceState)
        initListener()
        initView()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        val lp = window.attributes
        lp.dimAmount = getDimAmount()
        lp.width = getDialogWidth()
        // DIALOG_HEIGHT_CUSTOM (-100) is a marker, not a size. When getDialogHeight returns it, as
        // the default does, the height falls back to WRAP_CONTENT; any other value, e.g.
        // MATCH_PARENT, is used directly.
        if (getDialogHeight() != DIALOG_HEIGHT_CUSTOM) {
            lp.height = getDialogHeight()
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        lp.gravity = getGravity()
        window.attributes = lp
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissAction?.invoke()
    }

    protected open fun getDefaultTag(): String {
        return javaClass.name
    }

    fun show(fragmentManager: FragmentManager) {
        // The tag is the class name unless getDefaultTag is overridden.
        showInternal(fragmentManager, getDefaultTag())
    }

    fun showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
        showInternal(fragmentManager, tag)
    }

    private fun showInternal(fragmentManager: FragmentManager, tag: String) {
        // A dialog that is already added is only shown again, so calling show twice does not add
        // the fragment a second time.
        if (isAdded) {
            fragmentManager.beginTransaction()
                    .show(this)
                    .commitAllowingStateLoss()
        } else {
            fragmentManager.beginTransaction()
                    .add(this, tag)
                    .commitAllowingStateLoss()
        }
    }

    fun dismissSafely() {
        // Any exception from dismissing is logged instead of thrown.
        try {
            this.dismissAllowingStateLoss()
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
        }
    }

    fun setDismissAction(action: () -> Unit) {
        dismissAction = action
    }

    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache?.get(id)
        if (v == null) {
            // Looks in this fragment's own view, so it returns null before onCreateView has
            // returned a view.
            v = view?.findViewById(id)
            viewCache?.put(id, v)
        }
        return v
    }


    fun clearViewCache() {
        viewCache?.clear()
    }

    protected open fun isCancelOnTouchOutside(): Boolean {
        return true
    }

    protected open fun isDialogCancelable(): Boolean {
        return true
    }

    protected open fun getDialogHeight(): Int {
        return DIALOG_HEIGHT_CUSTOM
    }

    protected open fun getGravity(): Int {
        return Gravity.CENTER
    }

    protected open fun getDimAmount(): Float {
        return 0.2f
    }

    protected open fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private const val DIALOG_HEIGHT_CUSTOM = -100
    }
}
