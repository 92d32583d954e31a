/*
 * Shows or hides the soft keyboard for an EditText. It can also keep an EditText focusable, with
 * its cursor, while the system keyboard is kept from opening for it.
 */
package cc.alvador.lib.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.InputType
import android.view.WindowManager
import android.widget.EditText
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    //设置edit为非系统键盘，展示光标
    fun disableSoftInput(activity: Activity, ed: EditText) {
        // The window is told to keep the keyboard hidden, and the EditText itself is then told not
        // to raise it on focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // The method name depends on the API level: one name on 16 and above, an older name on 14
        // and 15, and none below 14, which falls back to InputType.TYPE_NULL.
        val methodName =
                when {
                    Build.VERSION.SDK_INT >= 16 -> "setShowSoftInputOnFocus"
                    Build.VERSION.SDK_INT >= 14 -> "setSoftInputShownOnFocus"
                    else -> null
                }
        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL)
        } else {

            try {
                // The method is looked up by reflection, and any lookup or invoke failure falls
                // back to TYPE_NULL and is logged.
                val setShowSoftInputOnFocus = EditText::class.java.getMethod(methodName, java.lang.Boolean.TYPE)
                setShowSoftInputOnFocus.isAccessible = true
                setShowSoftInputOnFocus.invoke(ed, false)
            } catch (e: Exception) {
                ed.inputType = InputType.TYPE_NULL
                LogUtils.printThrowable(e)
            }
        }
    }

    fun showSoftInput(activity: Activity, view: EditText) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // The view is made focusable and focused first, because InputMethodManager.showSoftInput
        // only acts on the view that has focus.
        view.requestFocus()
        val manager: InputMethodManager =
             activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(activity: Activity, view: EditText) {
        val manager: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, so the view must be attached. HIDE_NOT_ALWAYS leaves a
        // keyboard that was opened with SHOW_FORCED on screen.
        manager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
