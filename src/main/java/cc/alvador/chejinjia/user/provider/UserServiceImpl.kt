/*
 * Exposes the user module to other modules through the IUserService route, building navigation to
 * this module's screens.
 */
package cc.alvador.chejinjia.user.provider

import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.provider.IUserService
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseFragment
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/service")
class UserServiceImpl : IUserService {
    override fun init(context: Context) {
        super.init(context)
    }

    override fun getUserView(activity: Activity): BaseFragment {
        // The route must resolve to a BaseFragment, otherwise the cast throws.
        return RouteBuilder("/user/user").navigate(activity) as BaseFragment
    }

    override fun toRechargePage(tag: String): RouteBuilder {
        // Returns the builder without navigating; RechargeActivity reads "tag", and "h5" changes
        // how it closes.
        return RouteBuilder("/user/recharge").withString("tag", tag)
    }
}
