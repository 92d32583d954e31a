/*
 * Screen that sends the text typed into one field as user feedback. A throttled click on the
 * submit button runs validateAndSubmit, which stops at an empty field and otherwise hands the text
 * to submitFeedback. That method shows a loading dialog, sends the AccountApi suggestion request
 * and reacts through a MessageCallback whose onFinish hides the dialog.
 */
package cc.alvador.chejinjia.user.feedback

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.lib.ext.onThrottledClick
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/feedback")
class FeedbackActivity : MyBaseActivity() {

    override fun getLayoutID() = R.layout.activity_feedback

    override fun initListener() {
        super.initListener()

        findViewById<View>(R.id.btnSubmit).onThrottledClick { validateAndSubmit() }
    }

    private fun validateAndSubmit() {
        val content = findViewById<EditText>(R.id.etContent).text.toString()
        // TextUtils.isEmpty only catches zero length, so content made only of spaces passes and is
        // sent.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入您的意见")
            return
        }

        submitFeedback(content)
    }

    private fun submitFeedback(content: String) {
        showLoading("提交中...")
        AccountApi.buildSuggestion(content).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onMessage(msg: String) {
                showToast(msg)
                // The screen closes only on a server message; on error it stays open so the text
                // can be sent again.
                finish()
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                showToast(message)
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }
}
