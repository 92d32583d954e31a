/*
 * Picks a vendor push channel from the device manufacturer, registers with that vendor's SDK and
 * records the chosen channel and token. Vendor receivers report each event to callbackProxy, which
 * relays it to the single callback set through setCallback. clearNotifications depends on the
 * pushType that registerPush stored.
 */
package cc.alvador.chejinjia.push

import android.content.Intent
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.DeviceInfo
import cc.alvador.lib.util.LogUtils
import cn.jpush.android.api.JPushInterface
import com.meizu.cloud.pushsdk.PushManager
import com.xiaomi.mipush.sdk.MiPushClient

object PushRegistry {
  private var callback: PushCallback? = null

  /**
   * Lets receivers report events before any callback is set, since each event goes to whatever
   * callback is current when it arrives; registration events also update the stored token.
   */
  private object PushCallbackProxy : PushCallback {
    override fun onRegistered(phoneType: String, token: String) {
      PushRegistry.token = token
      callback?.onRegistered(phoneType, token)
    }

    override fun onUnregistered(phoneType: String) {
      // With pushType empty, clearNotifications matches no branch until the next registration.
      pushType = ""
      token = ""
      callback?.onUnregistered(phoneType)
    }

    override fun onMessageArrived(json: String) {
      callback?.onMessageArrived(json)
    }

    override fun onMessageClicked(json: String) {
      // Without a callback the payload is dropped, and the user is only brought into the app.
      if (callback == null) {
        if (ActivityStack.getInstance().getTopActivity() == null) {
          RouteService.getService(ILaunchService::class.java)
              ?.toLaunchPage()
              ?.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              ?.navigate(AppUtil.context)
        } else {
          // activity in the stack
          AppUtil.bringToFront()
        }
      } else {
        callback?.onMessageClicked(json)
      }
    }

    override fun updateBadge(count: Int) {
      callback?.updateBadge(count)
    }
  }

  val callbackProxy: PushCallback = PushCallbackProxy

  private var pushType = ""
  private var token = ""

  fun setCallback(callback: PushCallback?) {
    this.callback = callback
  }

  /**
   * 初始化推送sdk
   */
  fun init() {
    com.xiaomi.mipush.sdk.Logger.disablePushFileLog(AppUtil.context)
    JPushInterface.setDebugMode(false)
  }

  /**
   * 根据不同厂商设备注册推送通道
   */
  fun registerByManufacturer() {
    try {
      val manufacturer = DeviceInfo.getManufacturer()
      // The name is lowercased so it can match the branches below, and any manufacturer they don't
      // match falls back to JPush.
      registerPush(manufacturer.toLowerCase())
    } catch (t: Exception) {
      LogUtils.printThrowable(t)
    }
  }

  /**
   * 激活特定手机类型的推送通道
   */
  fun registerPush(phoneType: String) {
    when (phoneType) {
      "xiaomi" -> {
        LogUtils.debug("register MiPush")
        pushType = "xiaomi"
        MiPushClient.registerPush(AppUtil.context, getMetaValue("MIPUSH_APPID"), getMetaValue("MIPUSH_APPKEY"))
      }
      "meizu" -> {
        LogUtils.debug("register MzPush")
        pushType = "meizu"
        PushManager.register(AppUtil.context, getMetaValue("MZPUSH_APPID"), getMetaValue("MZPUSH_APPKEY"))
      }
      "huawei" -> {
        LogUtils.debug("register HwPush")
        pushType = "huawei"
        com.huawei.android.pushagent.api.PushManager.requestToken(AppUtil.context)
      }
      else -> {
        LogUtils.debug("register JPush")
        pushType = "other"
        JPushInterface.setDebugMode(false)
        JPushInterface.init(AppUtil.context)
        val rid = JPushInterface.getRegistrationID(AppUtil.context)
        // An ID that is already available is reported at once; otherwise JPushReceiver reports it
        // when the registration broadcast arrives.
        if (rid.isNotEmpty()) {
          callbackProxy.onRegistered("other", rid)
        }
      }
    }
  }

  fun clearNotifications() {
    when (pushType) {
      "xiaomi" -> {
        MiPushClient.clearNotification(AppUtil.context)
      }
      "meizu" -> {
        PushManager.clearNotification(AppUtil.context)
      }
      "huawei" -> {
        // Only logs; no Huawei notifications are cleared.
        LogUtils.debug("clear all HwPush Notifications")
      }
      "other" -> {
        JPushInterface.clearAllNotifications(AppUtil.context)
      }
    }
  }

  /**
   * Returns the second colon-separated part of the manifest meta-data value, so "x:123" gives
   * "123". A value without a colon throws, and registerByManufacturer catches that.
   */
  private fun getMetaValue(name: String): String = AppUtil.getMetaData(name).split(":")[1]
}
