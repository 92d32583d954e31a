package cc.alvador.chejinjia.user.about

import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.user.R

/**
 * Static screen; all content comes from the activity_about layout.
 */
class AboutActivity : MyBaseActivity() {

    override fun getLayoutID() = R.layout.activity_about
}
