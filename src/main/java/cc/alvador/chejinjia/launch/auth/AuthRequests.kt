/*
 * Builds the authentication requests on NetworkManager and returns them to the caller to run.
 * Login posts the phone and password, logout uses PUT, and authorize uses PUT with connect, read
 * and write timeouts all set to 5000.
 */
package cc.alvador.chejinjia.launch.auth

import cc.alvador.chejinjia.common.http.NetworkManager

/**
 * 登录相关请求接口
 */
object AuthRequests {
    private val cacheName = "advert"

    /**
     * 登录请求
     * @param phone 用户手机号
     * @param pwd 密码
     */
    fun login(phone: String, pwd: String) = NetworkManager.post("authorization")
            .addParam("phone", phone)
            .addParam("password", pwd)

    /**
     * 退出登录请求
     */
    fun logout() = NetworkManager.put("logout")

    /**
     * 授权验证请求
     */
    fun authorize() = NetworkManager.put("authorization")
            .connectTimeout(5000)
            .readTimeout(5000)
            .writeTimeout(5000)
}
