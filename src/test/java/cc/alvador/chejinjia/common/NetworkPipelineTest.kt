/*
 * Sends each HTTP verb through NetworkManager's request builders to the shared stub server, then
 * checks both the replies and what the server stored. Message keeps the outcome of a
 * MessageCallback. send() waits on the main looper until the callback holds a message or a
 * non-zero error code. Every test signs in through Session first, which puts the token in
 * TokenHolder. The last two tests mark the current token on the server with 1304 or 1305, and
 * check the two reactions: the token is renewed and the request resent, or the token and cached
 * data are cleared.
 */
package cc.alvador.chejinjia.common

import cc.alvador.chejinjia.AppTestRunner
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.http.callback.MessageCallback
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.session.UuidHolder
import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.lib.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.SharedServer

@RunWith(AppTestRunner::class)
class NetworkPipelineTest {
    private val server = SharedServer.server

    /**
     * A set message or a non-zero code marks the request as finished for send().
     */
    private class Message : MessageCallback() {
        var message: String? = null
        var errorCode = 0
        override fun onMessage(message: String) { this.message = message }
        override fun onError2(code: Int, msg: String) { errorCode = code }
    }

    private fun send(builder: cc.alvador.chejinjia.common.http.request.RequestBuilder<*>): Message {
        val callback = Message()
        builder.execute(callback)
        awaitMain { callback.message != null || callback.errorCode != 0 }
        return callback
    }

    @Test
    fun eachVerbGoesOutWithItsMethodUuidAndToken() {
        val user = Session.signIn()
        // The UUID that UuidHolder supplied at sign-in is the one the server tied to the token.
        assertEquals(UuidHolder.getInstance().getUuid(), server.store.tokens[user.token]!!.uuid)
        val lead = server.addLead("川", "A77777", 610, "查询违章")

        assertEquals("感谢您的反馈", send(NetworkManager.post("suggestion").addParam("content", "好用")).message)
        // The server keeps suggestions as pairs of user id and content.
        assertTrue(server.store.suggestions.contains(user.uid to "好用"))
        assertEquals("签到成功", send(NetworkManager.post("shangji/sign").addParam("id", "$lead")).message)
        // DELETE on the same path undoes the POST sign-in, leaving signed at 0.
        assertEquals("已取消签到", send(NetworkManager.delete("shangji/sign").addParam("id", "$lead")).message)
        assertEquals(0, server.store.leads.first { it.id == lead }.signed)
        assertEquals("授权成功", send(NetworkManager.put("authorization")).message)
        assertEquals(0, send(NetworkManager.get("myCenter")).errorCode)
    }

    @Test
    fun repliesReachTheirParsedForm() {
        Session.signIn()
        var user: UserInfo? = null
        // ModelCallback parses the reply into UserInfo before calling onSuccess2.
        NetworkManager.put("authorization").execute(object : ModelCallback<UserInfo>(UserInfo::class.java) {
            override fun onSuccess2(data: UserInfo) { user = data }
        })
        awaitMain { user != null }
        assertEquals(Session.PHONE, user!!.phone)

        var groups: List<Map<*, *>>? = null
        NetworkManager.get("payChargeList").execute(object : ListCallback<Map<*, *>>(Map::class.java) {
            override fun onSuccess(data: List<Map<*, *>>) { groups = data }
        })
        awaitMain { groups != null }
        // ListCallback delivers one element per option group in the store.
        assertEquals(server.store.options.size, groups!!.size)

        // a list where a model is expected is data the app can't read
        NetworkManager.get("payChargeList").execute(object : ModelCallback<UserInfo>(UserInfo::class.java) {
            override fun onSuccess2(data: UserInfo) {}
            override fun onError2(code: Int, msg: String) { lastCode = code }
        })
        awaitMain { lastCode != 0 }
        // Parsing a list into a model ends in onError2 with code -5.
        assertEquals(-5, lastCode)
    }

    /**
     * A property, so the anonymous callback above can set it. JUnit builds a new instance for
     * every test, so it starts at 0 each time.
     */
    private var lastCode = 0

    @Test
    fun anExpiredTokenIsRenewedAndTheRequestSentAgainWithTheNewOne() {
        val token = Session.signIn().token
        // From here on the server answers with 1304 for the old token.
        server.expireToken(token, 1304)
        // The request still ends without an error code, because the token was renewed and the
        // request sent again.
        assertEquals(0, send(NetworkManager.get("myCenter")).errorCode)
        val renewed = TokenHolder.getInstance().getToken()
        assertNotEquals(token, renewed)
        // The new token is registered on the server with code 0.
        assertEquals(0, server.store.tokens[renewed]!!.code)
    }

    @Test
    fun accountCodesLogOut() {
        val token = Session.signIn().token
        // A cached value that logging out must remove.
        CacheProvider.localCache.putString("home_update_time", "9", false)
        server.expireToken(token, 1305)
        NetworkManager.get("myCenter").execute(Message())
        // The wait ends once the token has been cleared to the empty string. By then the cached
        // value must be gone too.
        awaitMain { TokenHolder.getInstance().getToken() == "" }
        assertNull(CacheProvider.localCache.getString("home_update_time"))
    }
}
