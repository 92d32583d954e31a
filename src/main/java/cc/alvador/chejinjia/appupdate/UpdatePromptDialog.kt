/*
 * Shows a non-cancelable update prompt built from the version and description passed to
 * newInstance. Its two buttons only forward to the caller-supplied confirmAction and cancelAction
 * lambdas. Both lambdas must be set after creation and before the user taps. The dialog is 437 dp
 * tall, converted to pixels. Touching outside it or pressing back does not close it.
 */
package cc.alvador.chejinjia.appupdate

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.ImageView
import cc.alvador.chejinjia.common.view.base.MyBaseDialogFragment
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.util.DimenUtils

class UpdatePromptDialog : MyBaseDialogFragment() {

    var confirmAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null

    override fun getLayoutID(): Int {
        return R.layout.dialog_app_update_prompt
    }

    override fun getDialogHeight(): Int {
        return DimenUtils.dpToPx(437f)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // The arguments!! calls throw if the dialog was built without newInstance. A version of
        // "2.1.0" is shown as "V2.1.0".
        view!!.findViewById<CustomTextView>(R.id.tvVersion).text = "V" + arguments!!.getString("version")

        view!!.findViewById<CustomTextView>(R.id.tvDesc).text = arguments!!.getString("desc")
        // The scrolling movement method lets a long description scroll inside its fixed-height
        // text view.
        view!!.findViewById<CustomTextView>(R.id.tvDesc).movementMethod= ScrollingMovementMethod()
    }

    override fun initListener() {
        super.initListener()

        // If a lambda is still null, a tap on its button does nothing here.
        view!!.findViewById<Button>(R.id.btnUpdate).onThrottledClick {
            confirmAction?.invoke()
        }

        view!!.findViewById<ImageView>(R.id.btnClose).onThrottledClick {
            cancelAction?.invoke()
        }
    }

    override fun isCancelOnTouchOutside(): Boolean {
        return false
    }

    override fun isDialogCancelable(): Boolean {
        return false
    }

    companion object {

        /**
         * The "version" and "desc" keys written here are the ones initData reads back.
         */
        fun newInstance(version: String, desc: String): UpdatePromptDialog {
            val args = Bundle()
            args.putString("version", version)
            args.putString("desc", desc)

            return UpdatePromptDialog().apply {
                this.arguments = args
            }
        }
    }
}
