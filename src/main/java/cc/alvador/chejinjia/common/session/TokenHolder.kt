/*
 * Holds the token in memory in one lazily created instance. It loads the token from UserPrefs once
 * at creation and writes each change through to UserPrefs, so reads never touch storage.
 */
package cc.alvador.chejinjia.common.session

import cc.alvador.chejinjia.common.storage.UserPrefs

/**
 * 保管 Token 的类
 */
class TokenHolder private constructor() {

    private var token: String = ""

    init {
        token = UserPrefs.getToken()
    }

    fun clearToken() {
        token = ""
        UserPrefs.setToken("")
    }

    fun getToken(): String {
        return token
    }

    fun setToken(token: String) {
        this.token = token
        UserPrefs.setToken(token)
    }

    companion object {
        private val manager by lazy { TokenHolder() }

        fun getInstance() = manager
    }
}
