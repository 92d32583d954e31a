/*
 * Service registered at /launch/service that exposes the launch module to other modules: route
 * builders for the splash and login pages, plus the logout and authorize requests from
 * AuthRequests.
 */
package cc.alvador.chejinjia.launch.provider

import android.content.Context
import cc.alvador.chejinjia.common.http.request.PutRequestBuilder
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.launch.auth.AuthRequests
import cc.alvador.lib.route.RouteBuilder
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * App开屏界面模块服务实现类，提供相关服务：
 * @see ILaunchService
 */
@Route(path = "/launch/service")
class LaunchServiceImpl : ILaunchService {

    /**
     * Adds nothing and only defers to the interface's default init.
     */
    override fun init(context: Context) {
        super.init(context)
    }

    override fun toLaunchPage(): RouteBuilder {
        return RouteBuilder("/launch/splash")
    }

    /**
     * 登录界面
     */
    override fun toLoginPage(): RouteBuilder {
        return RouteBuilder("/launch/login")
    }

    override fun getLogoutRequest(): PutRequestBuilder = AuthRequests.logout()

    override fun getAuthorizeRequest(): PutRequestBuilder = AuthRequests.authorize()

}
