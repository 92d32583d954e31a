/*
 * Screen for real-name verification with a name and an identity number. verifyAndSubmit requires a
 * non-empty name that passes RegexUtils.isChinese, then an identity number of exactly 18
 * characters, and stops at the first failure with a toast. submitRealName sends both through
 * AccountApi under a loading dialog. On a success message it closes the screen and posts
 * RealNameEvent, so other screens can pick up the name.
 */
package cc.alvador.chejinjia.user.realname

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.chejinjia.user.event.RealNameEvent
import cc.alvador.lib.ext.onThrottledClick
import com.alibaba.android.arouter.facade.annotation.Route
import cc.alvador.lib.util.RegexUtils
import org.greenrobot.eventbus.EventBus

@Route(path = "/user/realName")
class RealNameActivity : MyBaseActivity() {

    override fun getLayoutID() = R.layout.activity_real_name

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.btnSubmit).onThrottledClick { verifyAndSubmit() }
    }

    private fun verifyAndSubmit() {
        val name = findViewById<EditText>(R.id.etName).text.toString()
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名")
            return
        }

        if (!RegexUtils.isChinese(name)) {
            showToast("姓名只能是中文")
            return
        }

        val identity = findViewById<EditText>(R.id.etIdentity).text.toString()
        if (identity.isEmpty()) {
            showToast("请输入身份证号")
            return
        }

        // Only the length is checked: 17 or 19 characters are rejected, while any 18 characters
        // pass whatever they contain.
        if (identity.length != 18) {
            showToast("身份证号不满18位")
            return
        }

        submitRealName(name, identity)
    }

    private fun submitRealName(name: String, identity: String) {
        showLoading("认证中...")
        AccountApi.buildTrueNameAuth(name, identity).bindLifecycle(this).execute(object : MessageCallback() {
            override fun onMessage(msg: String) {
                showToast(msg)
                finish()

                // Posting after finish() still runs, since finish only schedules the close; the
                // event carries the submitted name.
                EventBus.getDefault().post(RealNameEvent(name))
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
