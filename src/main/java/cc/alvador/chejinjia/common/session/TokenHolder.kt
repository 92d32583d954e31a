package cc.alvador.chejinjia.common.session

import cc.alvador.chejinjia.common.storage.UserPrefs

/**
 * 保管 Token 的类
 */
class TokenHolder private constructor() {

    /**
     * Every change writes through to UserPrefs; reads use this cached copy.
     */
    private var token: String = ""

    init {
        token = UserPrefs.token
    }

    fun clearToken() {
        token = ""
        UserPrefs.token = ""
    }

    fun getToken(): String {
        return token
    }

    fun setToken(token: String) {
        this.token = token
        UserPrefs.token = token
    }

    companion object {
        private val manager by lazy { TokenHolder() }

        fun getInstance() = manager
    }
}
