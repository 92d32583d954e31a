/*
 * Receives callbacks from the Meizu push SDK and forwards two of them to the app's push callback
 * proxy. A registration status passes on its push id tagged "meizu". A notification click passes
 * on its custom content, parsed to JSON. Both forwards are posted through AppUtil.runOnUiThread,
 * so the proxy is called on the UI thread. All other overrides are empty, so those events are
 * ignored.
 */
package cc.alvador.chejinjia.push.receiver

import android.content.Context
import cc.alvador.chejinjia.push.PushPayloadParser
import cc.alvador.chejinjia.push.PushRegistry
import cc.alvador.lib.util.AppUtil
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

class MzPushReceiver : MzPushMessageReceiver() {
    /**
     * Left empty: the push id reaches the proxy from onRegisterStatus instead.
     */
    override fun onRegister(context: Context, pushId: String) {
    }

    override fun onUnRegister(context: Context, success: Boolean) {
    }

    override fun onRegisterStatus(context: Context, registerStatus: RegisterStatus) {
        AppUtil.runOnUiThread { PushRegistry.callbackProxy.onRegistered("meizu", registerStatus.pushId) }
    }

    override fun onUnRegisterStatus(context: Context, unRegisterStatus: UnRegisterStatus) {
    }

    override fun onPushStatus(context: Context, pushSwitchStatus: PushSwitchStatus) {
    }

    override fun onSubAliasStatus(context: Context, subAliasStatus: SubAliasStatus) {
    }

    override fun onSubTagsStatus(context: Context, subTagsStatus: SubTagsStatus) {
    }

    override fun onNotificationClicked(context: Context, message: MzPushMessage) {
        super.onNotificationClicked(context, message)
        // Parsing happens on the SDK's calling thread; only the proxy call is posted to the UI
        // thread.
        val json = PushPayloadParser.parse(message.selfDefineContentString, false)
        AppUtil.runOnUiThread { PushRegistry.callbackProxy.onMessageClicked(json) }
    }

    override fun onMessage(context: Context, message: String) {
    }
}
