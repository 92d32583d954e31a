/*
 * Stores user session values (uuid, user info as JSON, token and city) in the local cache using
 * the two-argument putString, unlike the three-argument calls in HomePrefs.
 */
package cc.alvador.chejinjia.common.storage

import cc.alvador.chejinjia.common.model.UserInfo
import cc.alvador.lib.util.GsonUtils

/**
 * 用户信息缓存 object
 */
object UserPrefs {

    fun setUUID(uuid: String) {
        CacheProvider.localCache.putString("common_uuid", uuid)
    }

    /**
     * Returns null when no uuid has been stored.
     */
    fun getUUID(): String? {
        return CacheProvider.localCache.getString("common_uuid")
    }

    fun setUserInfo(info: UserInfo) {
        CacheProvider.localCache.putString("common_user_info", GsonUtils.toJson(info))
    }

    /**
     * Returns null when nothing is stored; otherwise it returns whatever GsonUtils.fromJson yields
     * for the saved JSON.
     */
    fun getUserInfo(): UserInfo? {
        val userInfoString = CacheProvider.localCache.getString("common_user_info")
            ?: return null
        return GsonUtils.fromJson(userInfoString, UserInfo::class.java)
    }

    fun setToken(token: String) {
        CacheProvider.localCache.putString("common_token", token)
    }

    /**
     * Unlike getUUID, a missing token comes back as an empty string.
     */
    fun getToken(): String {
        return CacheProvider.localCache.getString("common_token") ?: ""
    }

    fun setCity(city: String) {
        CacheProvider.localCache.putString("common_city", city)
    }
}
