/*
 * Sends the launcher badge-count broadcast with the app's package name and launch activity class,
 * so launchers that listen for it update the icon number.
 */
package cc.alvador.lib.util

import android.content.Context
import android.content.Intent

object BadgeUtils {

    /**
     * 设置桌面图标的角标数：通过启动器的角标广播，带上应用包名和启动页类名
     */
    fun setBadgeCount(context: Context, count: Int) {
        // Without a launch intent there is no component to name, so nothing is sent.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", Math.max(count, 0))
                .putExtra("badge_count_package_name", launcher.packageName)
                .putExtra("badge_count_class_name", launcher.className))
    }
}
