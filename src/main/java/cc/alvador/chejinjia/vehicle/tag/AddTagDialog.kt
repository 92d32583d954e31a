/*
 * Bottom dialog that collects one tag's text and hands it to a single registered callback. The add
 * button stays disabled until the field holds at least one character. The field is cleared each
 * time the dialog resumes. Pressing add passes the raw text to the listener and then dismisses the
 * dialog.
 */
package cc.alvador.chejinjia.vehicle.tag

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.lib.ext.onThrottledClick
import kotlinx.android.synthetic.main.dialog_tag_add.*

class AddTagDialog : BottomDialogBase() {

    override fun getLayoutID() = R.layout.dialog_tag_add

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        tvAddTag.isEnabled = false
    }

    override fun initListener() {
        super.initListener()
        etTag.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any character enables the button, so whitespace-only text also enables it.
                tvAddTag.isEnabled = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        tvAddTag.onThrottledClick {
            // The text is passed without trimming, so the listener has to reject blank input
            // itself.
            onTagAddedListener?.invoke(etTag.text.toString())
            dismissSafely()
        }
        ivClose.onThrottledClick { dismissSafely() }
    }

    override fun onResume() {
        super.onResume()
        // Clearing here keeps earlier text from showing when the same dialog instance is reopened;
        // setText also fires afterTextChanged, which disables the add button again.
        etTag.setText("")
    }

    private var onTagAddedListener: ((String) -> Unit)? = null

    fun setOnTagAddedListener(listener: (String)->Unit) {
        onTagAddedListener = listener
    }
}
