/*
 * Registers a routed screen at /user/about whose only override gives the base activity its layout.
 */
package cc.alvador.chejinjia.user.about

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/about")
class AboutActivity : MyBaseActivity() {

    override fun getLayoutID() = R.layout.activity_about
}
