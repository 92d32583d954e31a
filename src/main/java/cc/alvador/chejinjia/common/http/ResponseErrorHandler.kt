/*
 * Routes non-success response codes from the callback classes to the callback itself, to a logout,
 * or to a token refresh. When the callback shows its own errors, handleError sends every code
 * straight to onError2. Otherwise codes 1301, 1302, 1305, 1307 and 1310 log out with a fixed
 * message. Codes 1303 and 1304 fetch a new token through ILaunchService and then resend the
 * original request with it, and any other code reaches onError2.
 */
package cc.alvador.chejinjia.common.http

import cc.alvador.chejinjia.common.helper.LogoutHelper
import cc.alvador.chejinjia.common.http.callback.BaseCallback
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.lib.net.retrofit.callback.ResultCallback
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.LogUtils

object ResponseErrorHandler {

    //处理错误的统一入口
    fun handleError(code: Int, msg: String, callback: BaseCallback) {
        // For example, code 1305 with isShowError true goes to onError2 and causes no logout.
        if (callback.isShowError()) {
            callback.onError2(code, msg)
            return
        }

        //处理错误码
        when (code) {
            1301, 1302
            -> LogoutHelper.logout(null, "账号异常", false)
            // 刷新token后重新发起请求
            1303, 1304
            -> refreshToken(callback)
            1305
            -> LogoutHelper.logout(null, "账号已在其他设备登录", false)
            1307
            -> LogoutHelper.logout(null, "登录超时", false)
            1310
            -> LogoutHelper.logout(null, "用户不存在", false)
            else //回调错误
            -> callback.onError2(code, msg)
        }
    }

    // 刷新token; the refresh callback shows its errors, so a refresh answered with 1303/1304 logs
    // out instead of refreshing again
    private fun refreshToken(callback: BaseCallback) {
        // If no ILaunchService is registered or it gives no request, the safe calls make this do
        // nothing, and the original callback gets no further call.
        RouteService.getService(ILaunchService::class.java)?.getAuthorizeRequest()
                ?.execute(TokenRefreshCallback(callback, UserInfo::class.java, true))
    }

    private fun attachToken(callback: ResultCallback<*>, token: String) {
        // The callback's own request is reused, with the new token added before it is executed
        // again.
        callback.request.addParam("token", token)
        NetworkManager.execute(callback)
    }

    class TokenRefreshCallback(private val callback: BaseCallback, dataClass: Class<UserInfo>, showError: Boolean)
        : ModelCallback<UserInfo>(dataClass, showError) {
        override fun onSuccess2(data: UserInfo) {
            onTokenRefreshed(data)
        }

        private fun onTokenRefreshed(data: UserInfo) {
            LogUtils.debug("刷新token成功")
            // The token is stored before the resend, so builders created from now on pick it up
            // through NetworkManager.addCommonParams.
            TokenHolder.getInstance().setToken(data.token)
            attachToken(callback, data.token)
        }

        override fun onError2(code: Int, msg: String) {
            super.onError2(code, msg)
            LogUtils.debug("刷新token失败")
            LogoutHelper.logout(null, "账号异常", false)
        }
    }
}
