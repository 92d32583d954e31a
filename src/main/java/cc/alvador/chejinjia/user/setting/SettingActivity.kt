/*
 * Settings screen, reachable through the route "/user/setting". It shows the app version with a
 * suffix for the current environment, and its rows open other routes, log out, or start an update
 * check. An AppUpdateManager is created in initState and started from the check-update row. The
 * activity forwards onResume and onActivityResult to that manager.
 */
package cc.alvador.chejinjia.user.setting

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import cc.alvador.chejinjia.appupdate.AppUpdateManager
import cc.alvador.chejinjia.appupdate.UpdateListener
import cc.alvador.chejinjia.common.helper.EnvironmentMode
import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.user.R
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.util.AppUtil
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/setting")
class SettingActivity : MyBaseActivity() {
    /**
     * Created in initState; the safe calls below do nothing while it is null.
     */
    private var updateHelper: AppUpdateManager? = null

    override fun getLayoutID(): Int = R.layout.activity_setting

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // The listener shows a loader when a check resets and hides it with a toast on error.
        updateHelper = AppUpdateManager(this, supportFragmentManager, true, object : UpdateListener {
            override fun onReset() {
                showLoading("检查中...")
            }

            override fun onError(code: Int, message: String) {
                showToast(message)
                hideLoading()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // For example, version "1.2.0" in dev mode gives "V1.2.0－开发版". The first matching mode
        // wins, and when no mode matches the text stays "V1.2.0".
        var tvVersionStr = "V${AppUtil.getVersionName()}"
        when {
            EnvironmentMode.isDev() -> {
                tvVersionStr += "－开发版"
            }
            EnvironmentMode.isTest() -> {
                tvVersionStr += "－测试版"
            }
            EnvironmentMode.isPreview() -> {
                tvVersionStr += "－预览版"
            }
        }
        findViewById<CustomTextView>(R.id.tvVersion).text = tvVersionStr
    }

    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.llModifyPassword).onThrottledClick { RouteBuilder("/user/modifyPassword").navigate(this) }
        findViewById<LinearLayout>(R.id.llAbout).onThrottledClick { RouteBuilder("/user/about").navigate(this) }
        findViewById<LinearLayout>(R.id.llFeedback).onThrottledClick { RouteBuilder("/user/feedback").navigate(this) }
        findViewById<LinearLayout>(R.id.llCheckUpdate).onThrottledClick { checkUpdate() }
        findViewById<Button>(R.id.btnLogout).onThrottledClick { logout() }
    }

    private fun logout() {
        LogoutHelper.logout(this, null, true)
    }

    private fun checkUpdate() {
        updateHelper?.startCheck()
    }

    override fun onResume() {
        super.onResume()
        // Forwards this lifecycle event to the update manager.
        updateHelper?.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode is forwarded; resultCode and data are not passed on.
        updateHelper?.onActivityResult(requestCode)
    }
}
