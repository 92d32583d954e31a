/*
 * Sets up push registration on a background thread, turns push callbacks into event-bus events and
 * uploads the device token. It also keeps the app icon badge equal to the unread counts of
 * home-page businesses plus a count reported by push. That count lives in badgeCount, which
 * updateBadge writes and refreshBadgeCount reads. startPushInit installs the callback before
 * registration and init run.
 */
package cc.alvador.chejinjia.main

import cc.alvador.chejinjia.api.ApiRequests
import cc.alvador.chejinjia.common.event.push.PushClickedEvent
import cc.alvador.chejinjia.common.event.push.PushReceivedEvent
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.push.PushCallback
import cc.alvador.chejinjia.push.PushRegistry
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.BadgeUtils
import cc.alvador.lib.util.LogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync

object HomePushManager {

    /**
     * Push-reported part of the badge, added to the unread sum in refreshBadgeCount;
     * resetBadgeCount zeroes it but does not redraw the badge until refreshBadgeCount runs again.
     */
    var badgeCount = 0

    fun startPushInit() {

        doAsync {
            // Installed first so registration results from the next two calls reach this callback.
            registerPushListener()
            PushRegistry.registerByManufacturer()
            PushRegistry.init()
        }
    }

    fun resetBadgeCount() {
        badgeCount = 0
    }

    fun refreshBadgeCount() {
        // The empty string only starts the chain; counting runs on the computation scheduler and
        // the badge is set on the main thread, e.g. unread counts 2 and 3 with badgeCount 4 give a
        // badge of 9.
        Observable.just("")
                .map {
                    val homeData = HomeDataHolder.getInstance()
                    homeData.getBusinessList().filter {
                        it.isShowInHomePage
                    }
                }
                .map {
                    var count = 0
                    it.forEach {
                        count += it.getUnreadCount()
                    }
                    count
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    BadgeUtils.setBadgeCount(AppUtil.context, it + badgeCount)
                }, {
                    LogUtils.printThrowable(it)
                })
    }

    private fun registerPushListener() {
        PushRegistry.setCallback(object : PushCallback {
            override fun onRegistered(phoneType: String, token: String) {
                LogUtils.debug("注册推送成功")
                LogUtils.verbose("phoneToken: $phoneType-$token")
                // Type and token are joined with no separator before upload.
                postPhoneToken(phoneType + token)
            }

            override fun onUnregistered(phoneType: String) {
                LogUtils.debug("")
                LogUtils.verbose("phoneType: $phoneType")
                // Falls back to the "other" channel; the check stops a loop when "other" itself
                // unregisters.
                if (phoneType != "other") {
                    PushRegistry.registerPush("other")
                }
            }

            override fun onMessageArrived(content: String) {
                LogUtils.debug("收到通知消息")
                LogUtils.printJson(content)
                EventBus.getDefault().post(PushReceivedEvent(content))
            }

            override fun onMessageClicked(content: String) {
                LogUtils.debug("")
                LogUtils.printJson(content)
                // Existing notifications are cleared before subscribers handle the click.
                PushRegistry.clearNotifications()
                EventBus.getDefault().post(PushClickedEvent(content))
            }

            override fun updateBadge(badgeCount: Int) {
                LogUtils.debug("badgeCount: $badgeCount")
                // Stores the pushed count, then recomputes so the icon shows unread counts plus
                // this value.
                HomePushManager.badgeCount = badgeCount
                refreshBadgeCount()
            }
        })
    }

    /**
     * 上传手机token
     *
     * @param token 手机token
     */
    private fun postPhoneToken(token: String) {
        // The server reply is only logged; a failed upload is not retried here.
        ApiRequests.pushTokenRequest(token).setCacheOnly()
                .execute(object : MessageCallback() {
                    override fun onMessage(msg: String) {
                        LogUtils.debug(msg)
                    }
                })
    }
}
