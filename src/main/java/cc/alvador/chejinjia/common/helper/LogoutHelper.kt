/*
 * Logs the user out by sending them to the login page and showing an optional message. It can also
 * send a logout request. Local session state is then reset on a background thread. The given
 * activity, or the top one if none is given, leaves ActivityStack first and is finished only once
 * navigation runs. Every service lookup is null-safe, so without ILaunchService no navigation or
 * request happens.
 */
package cc.alvador.chejinjia.common.helper

import android.app.Activity
import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ToastUtils
import org.jetbrains.anko.doAsync

object LogoutHelper {

    fun logout(
        activity: Activity?,
        message: String?,
        sendDeleteRequest: Boolean
    ) {
        var currentActivity: Activity? = activity
        if (activity == null) {
            // The top activity can also be null, and then navigation falls back to the application
            // context below.
            currentActivity = ActivityStack.getInstance().getTopActivity()
            currentActivity?.let {
                ActivityStack.getInstance().removeActivity(it)
            }
        } else {
            // This removal comes before exit() in the background block, which finishes the
            // activity only in the callback below.
            ActivityStack.getInstance().removeActivity(activity)
        }
        val navigator = RouteService.getService(ILaunchService::class.java)?.toLoginPage()
        navigator?.navigate(currentActivity ?: AppUtil.context) {
            currentActivity?.finish()
        }
        message?.let {
            ToastUtils.showShortToast(message)
        }
        if (sendDeleteRequest) {
            RouteService.getService(ILaunchService::class.java)
                ?.getLogoutRequest()
                ?.setCacheOnly()
                ?.execute(object : MessageCallback() {
                    override fun onMessage(msg: String) {
                        if (message == null) {
                            ToastUtils.showShortToast(msg)
                        }
                        LogUtils.debug(msg)
                    }
                })
        }
        // This runs off the main thread, so these resets may finish after the login page has
        // already opened.
        doAsync {
            CacheProvider.localCache.clear()
            ActivityStack.getInstance().exit()
            HomeDataHolder.getInstance().reset()
            TokenHolder.getInstance().clearToken()
            UuidHolder.getInstance().refreshUuid()
        }
    }

}
