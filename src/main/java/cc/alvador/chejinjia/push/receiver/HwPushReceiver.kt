/*
 * Handles Huawei push events. A clicked notification is cancelled from the tray, its message is
 * merged into one JSON object, and it is reported as clicked. A new token is reported as a Huawei
 * registration, and both reports reach PushRegistry's proxy on the UI thread.
 */
package cc.alvador.chejinjia.push.receiver

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import cc.alvador.chejinjia.push.PushPayloadParser
import cc.alvador.chejinjia.push.PushRegistry
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.LogUtils
import com.huawei.android.pushagent.PushReceiver
import com.huawei.android.pushagent.api.PushEventReceiver
import org.json.JSONArray

class HwPushReceiver : PushEventReceiver() {
  override fun onEvent(context: Context, event: PushReceiver.Event, message: Bundle) {
    super.onEvent(context, event, message)
    val notifyId = message.getInt("pushNotifyId", 0)
    // getInt returns 0 when the key is absent, so in that case nothing is cancelled.
    if (notifyId != 0) {
      (context.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager).cancel(notifyId)
    }
    val rawMessage = message.getString("pushMsg") ?: ""
    try {
      if (!TextUtils.isEmpty(rawMessage)) {
        AppUtil.runOnUiThread {
          val json = PushPayloadParser.parse(joinJsonArray(rawMessage), false)
          PushRegistry.callbackProxy.onMessageClicked(json)
        }
      }
    } catch (t: Exception) {
      LogUtils.printThrowable(t)
    }
  }

  /**
   * 连接json数组
   */
  private fun joinJsonArray(pushMsg: String): String {
    val jsonArray = JSONArray(pushMsg)
    val length = jsonArray.length()
    var json = "{"
    (0 until length).forEach {
      if (it > 0) {
        json += ","
      }
      json += jsonArray.get(it).toString().let { it.substring(1, it.length - 1) }
    }
    return json + "}"
  }

  /**
   * Pass-through messages are ignored.
   */
  override fun onPushMsg(context: Context, message: ByteArray, extras: String) {
  }

  override fun onToken(context: Context, token: String, message: Bundle?) {
    super.onToken(context, token, message)
    HwPushReceiver.token = token
    AppUtil.runOnUiThread {
      PushRegistry.callbackProxy.onRegistered("huawei", token)
    }
  }

  companion object {
    private var token = ""
  }
}
