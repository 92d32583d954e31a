/*
 * Persists two values in the local cache: an unread flag for notices, stored as the string "1" or
 * "0", and the followed business list, stored as JSON.
 */
package cc.alvador.chejinjia.home.store

import cc.alvador.chejinjia.common.storage.CacheProvider
import cc.alvador.chejinjia.home.reception.BusinessInfo
import cc.alvador.lib.util.GsonUtils

/**
 * 商机关注和小秘书未读状态缓存 object
 */
object BusinessFollowStore {

    fun hasNoticeUnread(): Boolean {
        // Only the exact string "1" means unread, so a missing key or any other value reads as
        // false.
        return CacheProvider.localCache.getString("home_notice_unread") == "1"
    }

    fun setNoticeUnread(unread: Boolean) {
        CacheProvider.localCache.putString("home_notice_unread", if (unread) "1" else "0", false)
    }

    /**
     * An empty list when nothing is stored.
     */
    fun getFollowList(): MutableList<BusinessInfo> {
        val string = CacheProvider.localCache.getString("home_business_follow") ?: return ArrayList()
        // A stored value that parses to null also gives an empty list, and the result is a mutable
        // copy that callers can edit before passing it to saveFollowList.
        return GsonUtils.fromJsonList(string, BusinessInfo::class.java)?.toMutableList() ?: ArrayList()
    }

    fun saveFollowList(list: List<BusinessInfo>) {
        CacheProvider.localCache.putString("home_business_follow", GsonUtils.toJson(list), false)
    }
}
