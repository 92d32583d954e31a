/*
 * Success screen that RechargeActivity opens for a result.
 */
package cc.alvador.chejinjia.user.recharge

import android.view.View
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R
import cc.alvador.lib.ext.onThrottledClick
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/rechargeSuccess")
class RechargeSuccessActivity : MyBaseActivity() {
    override fun getLayoutID() = R.layout.activity_recharge_success

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.btnClose).onThrottledClick {
            // RESULT_FOR_MY_MONEY tells RechargeActivity to close as well with RESULT_OK; leaving
            // by back does not set it.
            setResult(RechargeActivity.RESULT_FOR_MY_MONEY)
            finish()
        }
    }
}
