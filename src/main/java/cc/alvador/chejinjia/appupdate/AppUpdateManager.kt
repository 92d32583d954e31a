/*
 * Checks a server for a newer APK, decides whether to prompt for it, downloads it with resume
 * support, verifies it and hands it to the system installer. Outcomes that end the flow without
 * installing are reported through UpdateListener.onError with one of the companion codes. Control
 * runs from startCheck to parseUpdate on a background thread, then on the UI thread through
 * checkNeedUpdate, showUpdateDialog and checkCachedApk, and finally to either installApk or
 * downloadApk. The updateInfo and apkFile fields are written along this chain and read by later
 * steps, including onActivityResult. The host Activity must be a LifecycleOwner and must forward
 * onResume and onActivityResult.
 */
package cc.alvador.chejinjia.appupdate

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.appupdate.model.UpdateInfo
import cc.alvador.chejinjia.appupdate.prefs.UpdatePromptStore
import cc.alvador.chejinjia.appupdate.request.UpdateRequestFactory
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.disposeIfNeeded
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.callback.FileCallback
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.GsonUtils
import cc.alvador.lib.util.LogUtils
import cc.alvador.lib.util.ResourceUtils
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * When silentMode is true, a non-forced update is always shown and skips the per-version 24-hour
 * throttle.
 */
class AppUpdateManager(private val activity: Activity,
                       private val fragmentManager: FragmentManager,
                       private val silentMode: Boolean,
                       private val listener: UpdateListener) {

    companion object {
        /**
         * These codes are only passed to listener.onError, so a listener can tell why the flow
         * stopped.
         */
        private const val INVALID_UPDATE_FILE = 1001//非法的更新数据
        private const val USELESS_UPDATE_INFO = 1002//无效的更新信息
        private const val CHECK_UPDATE_LATER = 1003//稍后检查升级
        private const val USER_CANCEL_TO_INSTALL = 1004//用户安装升级弹窗选择取消
    }

    /**
     * This is disposed before each new check starts, so the result of an earlier request is not
     * handled.
     */
    private var checkDisposable: Disposable? = null
    /**
     * This is set once the APK has been handed to the installer. If the activity resumes while it
     * is still set, onResume treats that return as a cancelled install.
     */
    private var installPending: Boolean = false
    /**
     * This is reassigned to the cache file named after the md5 before every use.
     */
    private var apkFile: File = File("")
    /**
     * This stays as the empty default until a check returns update data, and it is replaced only
     * on a successful parse.
     */
    private var updateInfo = UpdateInfo()

    fun startCheck() {
        installPending = false
        listener.onReset()
        checkDisposable?.disposeIfNeeded()
        // All three timeouts are 5 s, and the request is bound to the activity's lifecycle.
        checkDisposable = UpdateRequestFactory.createRequest()
                .connectTimeout(5000)
                .readTimeout(5000)
                .writeTimeout(5000)
                .bindLifecycle(activity as LifecycleOwner)
                .execute(object : StringCallback() {
                    override fun onSuccess(data: String?) {
                        parseUpdate(data!!)
                    }

                    override fun onError(code: Int, message: String) {
                        super.onError(code, message)
                        listener.onError(code, message)
                    }
                })
    }

    private fun parseUpdate(json: String) {
        // JSON is parsed off the main thread. Every listener call and every state change is posted
        // back with uiThread; a body that is not JSON or has no code is reported as invalid data.
        doAsync({
            // A JSONObject or getInt failure lands here. This handler has no uiThread context, so
            // it posts back with runOnUiThread.
            LogUtils.printThrowable(it)
            activity.runOnUiThread { listener.onError(INVALID_UPDATE_FILE, ResourceUtils.getString(R.string.app_update_parse_error)) }
        }) {
            val jo = JSONObject(json)
            // Code 30000 is treated as update data and 30001 as "no newer version". Any other code
            // is treated as invalid data.
            when (jo.getInt("code")) {
                30000 -> try {
                    val data = jo.getJSONObject("data").toString()
                    val info = GsonUtils.fromJson(data, UpdateInfo::class.java)
                    uiThread {
                        if (info != null) {
                            updateInfo = info
                            checkNeedUpdate()
                        } else {
                            listener.onError(INVALID_UPDATE_FILE, ResourceUtils.getString(R.string.app_update_parse_error))
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.printThrowable(e)
                    uiThread {
                        listener.onError(INVALID_UPDATE_FILE, ResourceUtils.getString(R.string.app_update_parse_error))
                    }
                }
                30001 -> uiThread {
                    listener.onError(USELESS_UPDATE_INFO, ResourceUtils.getString(R.string.app_update_no_newer_version))
                }
                else -> uiThread {
                    listener.onError(INVALID_UPDATE_FILE, ResourceUtils.getString(R.string.app_update_parse_error))
                }
            }
        }
    }

    /**
     * Forced updates always prompt. Otherwise, a version not seen before is stored and shown. For
     * the same version, the prompt is shown if no prompt time is stored or if at least 86,400,000
     * ms (24 h) have passed. For example, a prompt at T followed by a check at T+3 h gives
     * 10,800,000 < 86,400,000, so CHECK_UPDATE_LATER is reported.
     */
    private fun checkNeedUpdate() {
        if (updateInfo.isUpdate == 1) {//有更新
            if (updateInfo.isForce == 1) {
                showUpdateDialog()
            } else {//非强制更新
                if (silentMode) {
                    showUpdateDialog()
                    return
                }
                val versionPrompted = UpdatePromptStore.getPromptVersion()
                if (versionPrompted == null) {
                    UpdatePromptStore.setPromptVersion(updateInfo.version)
                    showUpdateDialog()
                } else if (versionPrompted == updateInfo.version) {
                    val timePrompted = UpdatePromptStore.getPromptTime()
                    if (timePrompted == null) {
                        showUpdateDialog()
                    } else {
                        if (System.currentTimeMillis() - timePrompted.toLong() < 24 * 3600 * 1000) {
                            listener.onError(CHECK_UPDATE_LATER, ResourceUtils.getString(R.string.app_update_check_update_later))
                        } else {
                            showUpdateDialog()
                        }
                    }
                } else {
                    UpdatePromptStore.setPromptVersion(updateInfo.version)
                    showUpdateDialog()
                }
            }
        } else {//无更新
            // With no update available, any cached APK named by this response's md5 is deleted.
            apkFile = File(activity.externalCacheDir, "${updateInfo.md5}.apk")
            if (apkFile.exists()) {
                apkFile.delete()
            }
            listener.onError(USELESS_UPDATE_INFO, ResourceUtils.getString(R.string.app_update_no_newer_version))
        }
    }

    /**
     * Both buttons record the prompt time, which starts the 24-hour window, except when the user
     * cancels a forced update, which exits the app.
     */
    private fun showUpdateDialog() {
        val dialog = UpdatePromptDialog.newInstance(updateInfo.version, updateInfo.desc)
        dialog.confirmAction = {
            dialog.dismiss()
            UpdatePromptStore.setPromptTime(System.currentTimeMillis().toString())
            checkCachedApk()
        }
        dialog.cancelAction = {
            dialog.dismiss()
            if (updateInfo.isForce == 1) {
                AppUtil.exitApp()
            } else {
                UpdatePromptStore.setPromptTime(System.currentTimeMillis().toString())
                listener.onError(CHECK_UPDATE_LATER, ResourceUtils.getString(R.string.app_update_check_update_later))
            }
        }
        dialog.show(fragmentManager)
    }

    /**
     * A cached file that ApkUtils.isApkValid accepts against md5 and size is installed directly.
     * Anything else goes to downloadApk, which resumes from the bytes already on disk.
     */
    private fun checkCachedApk() {
        apkFile = File(activity.externalCacheDir, "${updateInfo.md5}.apk")
        if (ApkUtils.isApkValid(apkFile, updateInfo.md5, updateInfo.size)) {
            installApk()
        } else {
            downloadApk()
        }
    }

    //安装apk
    private fun installApk() {
        // Before Android O there is no per-app unknown-sources permission. From O on, if the
        // permission is missing, the user is sent to settings and the answer comes back through
        // onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startInstall()
        } else {
            if (activity.packageManager.canRequestPackageInstalls()) {
                startInstall()
            } else {
                MaterialDialog.Builder(activity)
                        .content(R.string.app_update_open_install_permission_content)
                        .cancelable(false).canceledOnTouchOutside(false)
                        .positiveText(R.string.common_positive)
                        .negativeText(R.string.common_negative)
                        .onPositive { _, _ ->
                            val openIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            // Request code 2001 must match the case in onActivityResult.
                            ActivityCompat.startActivityForResult(activity, openIntent, 2001, Bundle())
                        }
                        .onNegative { dialog, which ->
                            if (updateInfo.isForce == 1) {
                                AppUtil.exitApp()//强制更新
                            } else {
                                UpdatePromptStore.setPromptTime(System.currentTimeMillis().toString())
                                listener.onError(CHECK_UPDATE_LATER, ResourceUtils.getString(R.string.app_update_check_update_later))
                            }
                        }.show()
            }
        }
    }

    /**
     * The force flag is passed to ApkUtils.install, and installPending arms the onResume check.
     */
    private fun startInstall() {
        ApkUtils.install(activity, apkFile, updateInfo.isForce == 1)
        installPending = true
    }

    //下载apk
    private fun downloadApk() {
        // These disposables are declared before use so that cancel, timeout, success and error can
        // each dispose the other one.
        var downloadDisposable: Disposable? = null
        var timeoutDisposable: Disposable? = null
        val progressDialog = MaterialDialog.Builder(activity)
                .content(R.string.app_update_downloading)
                .canceledOnTouchOutside(false)
                .progress(false, updateInfo.size.toInt())
                .build()
        progressDialog.setOnCancelListener { dialog ->
            progressDialog.dismiss()
            showAlert(R.string.app_update_stop_download)
            downloadDisposable?.disposeIfNeeded()
            timeoutDisposable?.disposeIfNeeded()
        }
        val fileName = "${updateInfo.md5}.apk"
        apkFile = File(activity.externalCacheDir, fileName)
        // The existing partial file length becomes the resume offset. For example, 400,000 bytes
        // on disk with size 1,000,000 gives the header "bytes=400000-999999", and the progress bar
        // starts at 400000 out of 1000000.
        val range: Long = if (apkFile.exists()) {
            apkFile.length()
        } else {
            0
        }
        progressDialog.show()
        progressDialog.setProgress(range.toInt())
        downloadDisposable = HttpManager.createGetRequest(updateInfo.path)
                .addHeader("Range", "bytes=$range-${updateInfo.size - 1}")
                .setLifecycleOwner(activity as LifecycleOwner)
                .execute(object : FileCallback(activity.externalCacheDir.absolutePath, fileName, range) {
                    override fun onSuccess(data: File?) {
                        timeoutDisposable?.disposeIfNeeded()
                        progressDialog.dismiss()
                        // The file is checked again before installing. On failure, the alert's
                        // continue button retries through checkCachedApk.
                        if (ApkUtils.isApkValid(data!!, updateInfo.md5, updateInfo.size)) {
                            installApk()
                        } else {
                            showAlert(R.string.app_update_verify_apk_fail)
                        }
                    }

                    override fun onProgress(current: Long, total: Long, progress: Float, timeLeft: Long) {
                        super.onProgress(current, total, progress, timeLeft)
                        progressDialog.setProgress(current.toInt())
                    }

                    override fun onError(code: Int, message: String) {
                        super.onError(code, message)
                        timeoutDisposable?.disposeIfNeeded()
                        progressDialog.dismiss()
                        showAlert(R.string.app_update_network_error)
                    }
                })

        // This is a fixed 120 s limit for the whole download regardless of progress. Success and
        // error both dispose it, so it only fires while the download is still running.
        timeoutDisposable = Observable.just("")
                .delay(120000, TimeUnit.MILLISECONDS)
                .applySchedulers()
                .subscribe {
                    progressDialog.dismiss()
                    showAlert(R.string.app_update_time_out)
                    downloadDisposable?.disposeIfNeeded()
                }
        // Dropped with the screen, so the timeout shows nothing on a destroyed activity.
        timeoutDisposable?.disposeWith(activity as LifecycleOwner)
    }

    /**
     * "Continue" restarts from checkCachedApk, which reuses a valid cache or resumes the download.
     * "Cancel" goes to cancelUpdate.
     */
    private fun showAlert(@StringRes message: Int) {
        MaterialDialog.Builder(activity)
                .title(R.string.app_update_alert_title)
                .content(message)
                .cancelable(false).canceledOnTouchOutside(false)
                .positiveText(R.string.app_update_alert_continue_update)
                .negativeText(R.string.app_update_alert_cancel_update)
                .onPositive { dialog, which -> checkCachedApk() }
                .onNegative { dialog, which -> cancelUpdate() }
                .show()
    }

    /**
     * A forced update cannot be declined, so cancelling exits the app. Otherwise the listener gets
     * USER_CANCEL_TO_INSTALL.
     */
    private fun cancelUpdate() {
        if (updateInfo.isForce == 1) {
            AppUtil.exitApp()//强制更新
        } else {
            listener.onError(USER_CANCEL_TO_INSTALL, ResourceUtils.getString(R.string.app_update_cancel_update))
        }
    }

    /**
     * The host must call this from its own onResume. Returning to the activity while an install is
     * pending is reported as a cancelled install.
     */
    fun onResume() {
        if (installPending) {
            installPending = false
            listener.onError(USER_CANCEL_TO_INSTALL, ResourceUtils.getString(R.string.app_update_cancel_update))
        }
    }

    /**
     * NewApi is suppressed because request 2001 is only started on the Android O+ branch of
     * installApk. When the permission is granted, the cached file is verified again before
     * installing.
     */
    @SuppressLint("NewApi")
    fun onActivityResult(requestCode: Int) {
        when (requestCode) {
            2001 -> {
                if (activity.packageManager.canRequestPackageInstalls()) {
                    if (ApkUtils.isApkValid(apkFile, updateInfo.md5, updateInfo.size)) {
                        startInstall()
                    }
                } else {
                    cancelUpdate()
                }
            }
        }
    }
}
