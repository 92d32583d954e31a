/*
 * Holds the application context in a shared object and offers app-wide helpers on it: manifest
 * meta-data, version name, UI-thread posting, APK install, foreground checks and shutdown. context
 * is lateinit, so it must be assigned before any method that reads it, or reading it throws
 * UninitializedPropertyAccessException. installApk and isAppRunning take their own Context
 * instead. exitApp finishes the activities tracked by ActivityStack before killing the process.
 */
package cc.alvador.lib.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import cc.alvador.lib.activity.ActivityStack
import com.blankj.utilcode.util.AppUtils
import org.jetbrains.anko.runOnUiThread
import java.io.File

@SuppressLint("StaticFieldLeak")
object AppUtil {
    lateinit var context: Context
    var debugMode = false

    fun getMetaData(key: String): String {
        // Values come from the meta-data entries under the manifest's application element; without
        // GET_META_DATA the metaData bundle is not filled in.
        val info = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        return info.metaData.getString(key)
    }

    fun getVersionName(): String = AppUtils.getAppVersionName(context.packageName)

    fun runOnUiThread(action: () -> Unit) {
        context.runOnUiThread { action() }
    }

    fun installApk(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Below API 24 a plain file URI is passed. From 24 on, file URIs handed to other apps
        // throw FileUriExposedException, so a FileProvider content URI with authority packageName
        // + ".fileprovider" is used and the installer is granted read access.
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        } else {
            intent.setDataAndType(
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file),
                "application/vnd.android.package-archive"
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // NEW_TASK lets the install screen start even when the given context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun isAppInForeground(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses
        if (runningProcesses != null) {
            // Only the first process with foreground importance is examined; the result is whether
            // that process has this app's package name.
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return processInfo.processName == context.packageName
                }
            }
        }
        return false
    }

    @SuppressLint("NewApi")
    fun bringToFront() {
        if (!isAppInForeground()) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // From Lollipop on, appTasks lists only this app's tasks, so the first one is moved
            // forward. Older versions scan up to 1000 running tasks for one whose top activity
            // belongs to this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val appTasks = activityManager.appTasks
                if (appTasks.isNotEmpty()) appTasks[0].moveToFront()
            } else {
                val runningAppTaskInfoList = activityManager.getRunningTasks(1000)
                for (taskInfo in runningAppTaskInfoList) {
                    val packageName = taskInfo.topActivity.packageName
                    if (packageName == context.packageName) {
                        activityManager.moveTaskToFront(taskInfo.id, 0)
                        break
                    }
                }
            }
        }
    }

    fun isAppRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processList = manager.runningAppProcesses

        val name = context.packageName
        val pid = android.os.Process.myPid()
        for (processInfo in processList) {
            if (processInfo.pid == pid && processInfo.processName == name) {
                return true
            }
        }
        return false
    }

    fun exitApp() {
        ActivityStack.getInstance().exit()
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }
}
