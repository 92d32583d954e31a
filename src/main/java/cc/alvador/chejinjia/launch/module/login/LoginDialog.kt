package cc.alvador.chejinjia.launch.module.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import cc.alvador.chejinjia.common.helper.InputValidator
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.storage.UserPrefs
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.launch.R
import cc.alvador.chejinjia.launch.auth.AuthRequests
import cc.alvador.chejinjia.launch.prefs.PrefsStore
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.util.KeyboardUtils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.dialog_login.*
import java.util.concurrent.TimeUnit

/**
 * Bottom dialog for phone and password login, where the phone field is typed through phoneKeyboard
 * rather than the system soft input.
 */
class LoginDialog : BottomDialogBase() {
    /**
     * While true, the next focus gain on etPhone only clears this flag instead of opening
     * phoneKeyboard, so that first focus does not pop the keyboard.
     */
    private var suppressKeyboard = true

    override fun getLayoutID(): Int = R.layout.dialog_login

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Turning off the system soft input for etPhone and binding phoneKeyboard to it leaves
        // phoneKeyboard as the only way to type into the field.
        KeyboardUtils.disableSoftInput(activity!!, etPhone)
        phoneKeyboard.editText = etPhone
        // The phone saved by LoginCallback after a successful login is prefilled, with the cursor
        // at its end, so an 11-digit number puts the selection at 11.
        val lastPhone: String? = PrefsStore.getLastUserPhone()
        if (lastPhone != null) {
            etPhone.setText(lastPhone)
            etPhone.setSelection(lastPhone.length)
            showViews(ivClear)
        }
        // The flag is set again after prefilling, so the first focus gain is still skipped.
        suppressKeyboard = true
    }

    override fun initListener() {
        ivClear.onThrottledClick {
            etPhone.setText("")
        }
        btnLogin.onThrottledClick {
            attemptLogin()
        }
        flTransparent.onThrottledClick {
            dismissSafely()
        }
        ivIcon.onThrottledClick {
        }
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear icon follows the text: any character shows it, and an empty field
                // hides it.
                if (s.length > 0)
                    showViews(ivClear)
                else
                    invisibleViews(ivClear)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // A tap while etPhone already has focus does not change focus, so this click handler opens
        // the keyboard in that case.
        etPhone.onThrottledClick {
            phoneKeyboard.show()
        }
        etPhone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (suppressKeyboard) {
                    suppressKeyboard = false
                } else {
                    phoneKeyboard.show()
                }
            } else {
                // After focus is lost, the keyboard hides after a 400 ms delay, and the
                // subscription is tied to this dialog through disposeWith.
                Observable.just("").delay(400, TimeUnit.MILLISECONDS)
                        .applySchedulers()
                        .subscribe {
                            phoneKeyboard.hide()
                        }.disposeWith(this)
            }
        }
        etPwd.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // The password field uses the system soft input, which is hidden when the field
                // loses focus.
                KeyboardUtils.hideSoftInput(activity!!, etPwd)
            }
        }
    }

    private fun attemptLogin() {
        val phone: String = etPhone.text.toString()
        // An invalid phone stops here without sending a request.
        if (!InputValidator.validatePhone(phone)) {
            return
        }
        val password: String = etPwd.text.toString()
        // Passwords under six characters get a toast, so "12345" stops here and "123456" goes on.
        if (password.length < 6) {
            showToast("密码不能小于6位")
            return
        }
        login(phone, password)
    }

    /**
     * 执行登录
     */
    private fun login(phone: String, password: String) {
        // The loading indicator appears before the request and is hidden again in onError2.
        showLoading("登录中...")
        AuthRequests.login(phone, password)
                .bindLifecycle(this)
                .execute(LoginCallback(UserInfo::class.java, true))
    }

    /**
     * Inner, so it can reach the dialog's activity, loading and toast helpers.
     */
    inner class LoginCallback(clazz: Class<UserInfo>, showError: Boolean) : ModelCallback<UserInfo>(clazz, showError) {

        override fun onSuccess2(data: UserInfo) {
            // The token, the last phone for the next prefill and the user info are all stored
            // before navigating, and the navigate callback then finishes the host activity.
            TokenHolder.getInstance().setToken(data.token)
            PrefsStore.setLastUserPhone(data.phone)
            UserPrefs.setUserInfo(data)
            RouteBuilder("/main/main").navigate(activity!!) {
                activity?.finish()
            }
        }

        /**
         * After the base error handling, the loading indicator is removed and the server message
         * is shown.
         */
        override fun onError2(code: Int, message: String) {
            super.onError2(code, message)
            hideLoading()
            showToast(message)
        }
    }
}
