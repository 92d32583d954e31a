/*
 * Handles an opened push link in one of two ways, then closes itself. If no activity is on the
 * stack, it starts the app from its launch page; otherwise it forwards the link's extras as a
 * clicked message.
 */
package cc.alvador.chejinjia.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil

class PushHandleActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The extras query parameter carries the push payload, but it is only used when an activity is
    // already on the stack.
    intent.data.getQueryParameter("extras").let { extra ->
      // 如果app没有激活，则先到启动页激活app
      if (ActivityStack.getInstance().getTopActivity() == null) {
        RouteService.getService(ILaunchService::class.java)
            ?.toLaunchPage()
            ?.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ?.navigate(AppUtil.context) { finish() }
      } else {
        // Passing false keeps the badge unchanged for a clicked message.
        val json = PushPayloadParser.parse(extra, false)
        PushRegistry.callbackProxy.onMessageClicked(json)
        finish()
      }
    }
  }
}
