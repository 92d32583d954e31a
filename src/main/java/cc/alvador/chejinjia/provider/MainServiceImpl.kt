/*
 * Exposes the main screen to other modules through the router, letting them switch it to its home
 * tab and read its current tab.
 */
package cc.alvador.chejinjia.provider

import android.content.Context
import cc.alvador.chejinjia.common.provider.IMainService
import cc.alvador.chejinjia.main.MainActivity
import cc.alvador.lib.activity.ActivityStack
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/main/service")
class MainServiceImpl : IMainService {
  override fun init(context: Context) = super.init(context)

  override fun toMainPage() {
    // Does nothing unless the foreground activity is the main screen.
    ActivityStack.getInstance().currentActivity?.let {
      if (it is MainActivity) it.selectHomeTab()
    }
  }

  override fun getMainTab(): String = MainActivity.mainTab
}
