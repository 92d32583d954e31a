/*
 * Wires AppUtil, NetworkManager and RouteService to the Robolectric application, then posts the
 * fixed credentials, waits on the main looper for the parsed user and keeps its token in
 * TokenHolder.
 */
package cc.alvador.chejinjia.common

import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.lib.awaitMain
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import org.robolectric.RuntimeEnvironment

/** Sets up the network as the release start does and signs in with the seeded shop account. */
object Session {
    /**
     * NetworkPipelineTest compares the signed-in user's phone with this value.
     */
    const val PHONE = "13800138000"
    const val PASSWORD = "abc123"

    fun init() {
        val app = RuntimeEnvironment.getApplication()
        AppUtil.context = app
        NetworkManager.initWithoutStetho(app)
        RouteService.init(app, false)
    }

    fun signIn(): UserInfo {
        // init runs on every sign-in, so a test can call signIn without any other setup.
        init()
        var user: UserInfo? = null
        NetworkManager.post("authorization").addParam("phone", PHONE).addParam("password", PASSWORD)
            .execute(object : ModelCallback<UserInfo>(UserInfo::class.java) {
                override fun onSuccess2(data: UserInfo) {
                    user = data
                }
            })
        awaitMain { user != null }
        // Stored so that later requests carry this token.
        TokenHolder.getInstance().setToken(user!!.token)
        return user!!
    }
}
