/*
 * Screen for changing the account password. A throttled submit click runs verifyAndSubmit, which
 * checks both fields in order and stops at the first failure with a toast. Only when every check
 * passes does submitNewPassword send the old and new password through AccountApi, under a loading
 * dialog that onFinish hides, and close the screen on a success message.
 */
package cc.alvador.chejinjia.user.modifypwd

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.lib.ext.onThrottledClick
import com.alibaba.android.arouter.facade.annotation.Route
import cc.alvador.lib.util.RegexUtils

@Route(path = "/user/modifyPassword")
class ModifyPasswordActivity : MyBaseActivity() {

    override fun getLayoutID() = R.layout.activity_modify_password

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.btnSubmit).onThrottledClick { verifyAndSubmit() }
    }

    private fun verifyAndSubmit() {
        val oldPwd = findViewById<EditText>(R.id.etOldPwd).text.toString()
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入旧密码")
            return
        }

        // Only the new password is checked for strength; the old one only needs to be non-empty.
        val newPwd = findViewById<EditText>(R.id.etNewPwd).text.toString()
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码")
            return
        }

        // Length counts characters, so "abc12" (5) is rejected while "abc123" (6) moves on to the
        // content checks.
        if (newPwd.length < 6) {
            showToast("密码不能小于6位")
            return
        }

        // Rejected when RegexUtils.isLetters, or below RegexUtils.isNumeric, returns true for the
        // new password, each with its own toast.
        if (RegexUtils.isLetters(newPwd)) {
            showToast("密码不能为纯英文")
            return
        }

        if (RegexUtils.isNumeric(newPwd)) {
            showToast("密码不能为纯数字")
            return
        }

        submitNewPassword(oldPwd, newPwd)
    }

    private fun submitNewPassword(oldPwd: String, newPwd: String) {
        showLoading("修改中...")
        AccountApi.buildEditPwd(oldPwd, newPwd).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onMessage(msg: String) {
                showToast(msg)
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
