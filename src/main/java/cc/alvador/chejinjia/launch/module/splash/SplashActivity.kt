/*
 * Splash screen that picks where a launch goes. initState records the start time. If the activity
 * stack is not empty, it clears it or finishes this activity, brings the app to the front and sets
 * jumped. In that case initView skips the advert download and the update check. Otherwise
 * navigation starts only from the update listener's onError: the splash stays up for at least one
 * second after start, a stored token is re-authorized, and then the guide version, advert bitmap
 * and token choose guide, advert, main or login. Every route finishes the splash once navigation
 * completes.
 */
package cc.alvador.chejinjia.launch.module.splash

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import cc.alvador.chejinjia.appupdate.AppUpdateManager
import cc.alvador.chejinjia.appupdate.UpdateListener
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.common.session.HomeDataHolder
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.launch.auth.AuthRequests
import cc.alvador.chejinjia.launch.module.advert.AdvertLoadService
import cc.alvador.chejinjia.launch.prefs.PrefsStore
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.StatusBarUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@Route(path = "/launch/splash")
class SplashActivity : MyBaseActivity() {

    /**
     * Base for the one-second minimum display time computed in waitThenNavigate.
     */
    private var startTime = 0L//记录启动时间
    private var updateManager: AppUpdateManager? = null
    /**
     * When true, initView starts neither the advert service nor the update check, so this activity
     * never navigates on its own.
     */
    private var jumped = false //从其他app跳转回来的，不应更新

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)

        startTime = System.currentTimeMillis()

        //只在开始时，启动一次checkUpdate
        //并且要确保，当其他应用跳转回到该应用时，不需要重新检查更新
        val activityStack = ActivityStack.getInstance()
        val currentActivity = activityStack.currentActivity
        // A non-null current activity means the app already has a screen open, so this launch
        // raises that task instead of running the splash flow.
        if (currentActivity != null) {

            //清除所在组件栈中的所有元素
            activityStack.finishAll()

            //将该应用的主界面置顶
            AppUtil.bringToFront()
            jumped = true
        } else if (activityStack.activities.size > 1) {

            //Do just finish the current activity
            finish()

            //将该应用的主界面置顶
            AppUtil.bringToFront()
            jumped = true
        }

        setAutoLoadEnabled(false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarUtils.setTranslucentStatus(this)
    }

    override fun getLayoutID(): Int {
        return 0
    }

    override fun initView() {
        super.initView()
        if (!jumped) {
            // 下载广告图，下次启动时显示
            startService(Intent(this, AdvertLoadService::class.java))
            checkUpdate()
        }
    }

    /**
     * 检查更新
     */
    private fun checkUpdate() {
        // onReset is left empty, so only onError moves the splash on to navigation.
        updateManager = AppUpdateManager(this, supportFragmentManager, false, object : UpdateListener {
            override fun onReset() {

            }

            override fun onError(code: Int, message: String) {
                waitThenNavigate()
            }
        })

        //start checking update
        updateManager?.startCheck()

    }

    private fun waitThenNavigate() {
        // Remaining display time; for example, 300 ms after start this gives 700 ms of delay, and
        // after 1500 ms it is negative, so navigation runs at once.
        val duration = startTime + 1000L - System.currentTimeMillis()

        if (duration > 0) {
            // The empty string is only a carrier for the delayed tick, and the subscription is
            // handed to disposeWith(this).
            Observable.just<String>("")
                .delay(duration, TimeUnit.MILLISECONDS)
                .applySchedulers()
                .subscribe({ navigateByToken() })
                .disposeWith(this)
        } else {
            navigateByToken()
        }
    }

    private fun navigateByToken() {
        val token = TokenHolder.getInstance().getToken()

        if (token == "") {//非自动登录
            navigateByGuideState()
        } else {
            fetchTokenThenNavigate()
        }
    }

    private fun navigateByGuideState() {
        val guideVersion = PrefsStore.getGuideVersion()
        // A missing guide version, or one that differs from the current version name, sends the
        // user to the guide first.
        if (guideVersion != null) {
            if (AppUtil.getVersionName() == guideVersion) {
                navigateToAdvertOrMain()
            } else {
                navigateToGuide()
            }
        } else {
            navigateToGuide()
        }
    }

    private fun navigateToAdvertOrMain() {
        // A stored advert image takes priority; without one, an empty token leads to login, which
        // is also the result after a rejected authorization has cleared the token.
        if (PrefsStore.getAdvertBitmap() != null) {
            navigateToAdvert()
        } else {
            if (TokenHolder.getInstance().getToken() != "") {
                navigateToMain()
            } else {
                navigateToLogin()
            }
        }
    }

    /**
     * 有自动登录，则每次启动都获取一次用户信息
     */
    private fun fetchTokenThenNavigate() {
        AuthRequests.authorize()
            .bindLifecycle(this)
            .execute(object : ModelCallback<UserInfo>(UserInfo::class.java, false) {

                override fun onSuccess2(data: UserInfo) {
                    // The refreshed token is stored before the home data reset and the guide
                    // check, so later token checks see it.
                    TokenHolder.getInstance().setToken(data.token)
                    HomeDataHolder.getInstance().reset()
                    navigateByGuideState()
                }

                override fun onError2(code: Int, message: String) {
                    // The super call runs first, and navigation then always continues on every
                    // error path.
                    super.onError2(code, message)//保证异常也可正常跳页面

                    when {
                        // A negative code keeps the stored token and only navigates, while any
                        // other code drops the session: cache, token and UUID.
                        code < 0 -> navigateByGuideState()
                        else -> {

                            //Clear cache
                            Observable.just("")
                                .subscribeOn(Schedulers.io())
                                .subscribe(ClearCacheConsumer)

                            TokenHolder.getInstance().clearToken()
                            UuidHolder.getInstance().refreshUuid()//刷新UUID

                            navigateByGuideState()
                        }
                    }
                }
            })
    }

    private fun navigateToGuide() {

        val route = RouteBuilder("/launch/guide")

        // The callback finishes the splash once navigation completes, which removes it from the
        // back stack.
        route.navigate(this) {
            finish()
        }
    }

    private fun navigateToAdvert() {
        val route = RouteBuilder("/launch/advert")
        route.navigate(this) {
            finish()
        }
    }

    private fun navigateToLogin() {
        // If no service is registered, nothing navigates and the splash stays open.
        RouteService.getService(ILaunchService::class.java)
            ?.toLoginPage()?.navigate(this) {
            finish()
        }
    }

    private fun navigateToMain() {
        RouteBuilder("/main/main").navigate(this) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // updateManager stays null when jumped is set, so these forwards do nothing in that case.
        updateManager?.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateManager?.onActivityResult(requestCode)
    }

}
