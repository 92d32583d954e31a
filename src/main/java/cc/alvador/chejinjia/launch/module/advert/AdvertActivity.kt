/*
 * Shows the cached advert bitmap full screen under a translucent status bar, then after a fixed
 * delay routes to the main screen or to the login page. The choice depends on whether a token is
 * held, and the activity finishes only once navigation has run.
 */
package cc.alvador.chejinjia.launch.module.advert

import android.os.Bundle
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.launch.R
import cc.alvador.chejinjia.launch.prefs.PrefsStore
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.StatusBarUtils
import com.alibaba.android.arouter.facade.annotation.Route
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_advert.*
import java.util.concurrent.TimeUnit

/**
 * 广告页：显示缓存的广告图，停留2秒后进入主界面（已登录）或登录界面
 */
@Route(path = "/launch/advert")
class AdvertActivity : MyBaseActivity() {

    override fun getLayoutID(): Int = R.layout.activity_advert

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarUtils.setTranslucentStatus(this)
        ivAdvert.setImageBitmap(PrefsStore.getAdvertBitmap())
        // A single item delayed 2000 ms acts as the timer; disposeWith ties the subscription to
        // this activity's lifecycle.
        Observable.just("")
            .delay(2000, TimeUnit.MILLISECONDS)
            .applySchedulers()
            .subscribe { navigateNext() }
            .disposeWith(this)
    }

    private fun navigateNext() {
        // A non-empty token goes to the main route. Otherwise the login route comes from
        // ILaunchService, and if that service is not found the route is null and the activity
        // stays open.
        val route = if (TokenHolder.getInstance().getToken() != "") RouteBuilder("/main/main")
        else RouteService.getService(ILaunchService::class.java)?.toLoginPage()
        // finish runs in the navigate callback, after the next screen has been started.
        route?.navigate(this) { finish() }
    }
}
