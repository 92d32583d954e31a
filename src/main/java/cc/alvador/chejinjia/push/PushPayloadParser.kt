/*
 * Strips the badge count from a push payload's JSON and can forward that count to the badge
 * callback on the UI thread.
 */
package cc.alvador.chejinjia.push

import cc.alvador.lib.util.AppUtil
import org.json.JSONObject

object PushPayloadParser {
  /**
   * 解析推送消息的json字符串
   */
  fun parse(json: String, updateBadge: Boolean): String = try {
    val jsonObject = JSONObject(json)
    val badge = jsonObject.getInt("badge")
    jsonObject.remove("badge")
    val output = jsonObject.toString()

    if (updateBadge) AppUtil.runOnUiThread { PushRegistry.callbackProxy.updateBadge(badge) }
    output
  } catch (t: Exception) {
    t.printStackTrace()
    json
  }
}
