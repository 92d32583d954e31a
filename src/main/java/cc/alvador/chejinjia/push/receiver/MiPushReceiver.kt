/*
 * Receives Xiaomi push callbacks and reports them through PushRegistry's proxy on the UI thread.
 * Notification content is URL-decoded and then parsed to strip the badge; arrivals update the
 * badge and clicks do not. Register results become either a registration carrying the token or an
 * unregistration.
 */
package cc.alvador.chejinjia.push.receiver

import android.content.Context
import cc.alvador.chejinjia.push.PushPayloadParser
import cc.alvador.chejinjia.push.PushRegistry
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.LogUtils
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.net.URLDecoder

/**
 * 小米推送服务的消息接收器，需要在mainfest里面进行注册
 */
class MiPushReceiver : PushMessageReceiver() {
  /**
   * Pass-through messages only reach the superclass.
   */
  override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
    super.onReceivePassThroughMessage(context, message)
  }

  override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {
    super.onNotificationMessageArrived(context, message)
    // If decoding throws, json stays empty and that empty payload is still reported.
    var json = ""
    try {
      json = URLDecoder.decode(message.content, "utf-8")
      json = PushPayloadParser.parse(json, true)
    } catch (t: Exception) {
      LogUtils.printThrowable(t)
    }
    AppUtil.runOnUiThread { PushRegistry.callbackProxy.onMessageArrived(json) }
  }

  override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {
    super.onNotificationMessageClicked(context, message)
    var json = ""
    try {
      // Uses the same decode-then-parse path as arrival, but leaves the badge unchanged.
      json = URLDecoder.decode(message.content, "utf-8")
      json = PushPayloadParser.parse(json, false)
    } catch (t: Throwable) {
      LogUtils.printThrowable(t)
    }
    AppUtil.runOnUiThread { PushRegistry.callbackProxy.onMessageClicked(json) }
  }

  /**
   * 处理小米推送的注册结果
   */
  override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {
    val command = message.command
    val arguments = message.commandArguments
    // The token is the first command argument, or null when there are none.
    val token = if (arguments != null && arguments.size > 0) arguments[0] else null
    // Results of other commands are ignored.
    if ("register" == command) {
      // Only a "register" command whose resultCode is 0 and that has a token counts as registered. Any
      // other "register" result reports unregistration, which clears pushType and token.
      if (message.resultCode == 0L && token != null) {
        AppUtil.runOnUiThread {
          PushRegistry.callbackProxy.onRegistered("xiaomi", token)
        }
      } else {
        AppUtil.runOnUiThread { PushRegistry.callbackProxy.onUnregistered("xiaomi") }
      }
    }
  }
}
