/*
 * Turns JPush broadcasts into PushRegistry proxy calls by intent action. A registration ID is
 * reported, an arrived notification applies its badge, and an opened notification is reported as
 * clicked.
 */
package cc.alvador.chejinjia.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cc.alvador.chejinjia.push.PushPayloadParser
import cc.alvador.chejinjia.push.PushRegistry
import cn.jpush.android.api.JPushInterface

/**
 * 极光推送消息广播
 * 所有的消息收发都回调透传给PushRegistry的callbackProxy，然后再从callbackProxy分发给实现了PushCallback接口的类.
 */
class JPushReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    intent.extras.let { bundle ->
      when {
        intent.action == JPushInterface.ACTION_REGISTRATION_ID -> {
          // The JPush channel is reported as "other", the same name registerPush uses for its
          // fallback.
          val rid = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)
          PushRegistry.callbackProxy.onRegistered("other", rid)
        }
        // Custom messages are received but ignored.
        intent.action == JPushInterface.ACTION_MESSAGE_RECEIVED -> {
        }
        intent.action == JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
          val jsonExtra = bundle.getString(JPushInterface.EXTRA_EXTRA)
          // Only arrival passes true, so only arrival updates the badge.
          val json = PushPayloadParser.parse(jsonExtra, true)
          PushRegistry.callbackProxy.onMessageArrived(json)
        }
        intent.action == JPushInterface.ACTION_NOTIFICATION_OPENED -> {
          val jsonExtra = bundle.getString(JPushInterface.EXTRA_EXTRA)
          val json = PushPayloadParser.parse(jsonExtra, false)
          PushRegistry.callbackProxy.onMessageClicked(json)
        }
      }
    }
  }
}
