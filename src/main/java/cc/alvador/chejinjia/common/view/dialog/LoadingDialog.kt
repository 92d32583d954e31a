/*
 * Shows a centered loading dialog with a message and a spinning image, which the user cannot
 * dismiss by tapping outside or by cancelling. The caller shows it through showDialog, which
 * stores the message in the arguments; initData later reads that message into the text view. The
 * rotation loaded in initState runs only between onResume and onPause.
 */
package cc.alvador.chejinjia.common.view.dialog

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import cc.alvador.chejinjia.common.R
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.view.BaseDialogFragment

class LoadingDialog : BaseDialogFragment() {
    private lateinit var rotateAnim: Animation
    override fun getLayoutID(): Int = R.layout.dialog_loading
    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        // Loaded once, so each onResume restarts the same Animation whenever the dialog comes back
        // to the foreground.
        rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_common_rotate)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A missing message shows as empty text, but the arguments must exist, so the dialog has
        // to be shown through showDialog.
        view!!.findViewById<TextView>(R.id.tvMsg)
                .text = arguments!!.getString(ARGUMENT_MESSAGE) ?: ""
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<ImageView>(R.id.ivLoading)
                .startAnimation(rotateAnim)
    }

    override fun onPause() {
        super.onPause()
        // Stops the rotation while the dialog is paused; onResume starts it again.
        view!!.findViewById<ImageView>(R.id.ivLoading)
                .clearAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isCancelOnTouchOutside(): Boolean = false

    override fun isDialogCancelable(): Boolean = false

    fun showDialog(fragmentManager: FragmentManager, tag: String, msg: String) {
        val bundle = Bundle().apply {
            putString(ARGUMENT_MESSAGE, msg)
        }
        // Replaces any earlier arguments, so each call carries only its own message.
        arguments = bundle
        showAllowingStateLoss(fragmentManager, tag)
    }

    fun showDialog(fragmentManager: FragmentManager, tag: String, @StringRes msgRes: Int) {
        showDialog(fragmentManager, tag, ResourceUtils.getString(msgRes))
    }

    companion object {
        const  val ARGUMENT_MESSAGE = "message"
    }

    override fun getGravity(): Int = Gravity.CENTER
}
