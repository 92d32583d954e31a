/*
 * Places dialogs built on MyBaseDialogFragment at the bottom of the screen with a bottom-sheet
 * window animation; subclasses can swap the animation by overriding getWindowAnimations.
 */
package cc.alvador.chejinjia.common.view.dialog

import android.os.Bundle
import android.view.Gravity
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.view.base.MyBaseDialogFragment

abstract class BottomDialogBase : MyBaseDialogFragment() {

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        // The window's attributes are read, only the animation style is changed, and they are
        // assigned back so the window applies the change.
        dialog.window.attributes = dialog.window.attributes.apply {
            windowAnimations = getWindowAnimations()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected open fun getWindowAnimations(): Int = R.style.BottomDialogAnimation
    override fun getGravity(): Int = Gravity.BOTTOM
}
