/*
 * Persists home screen data as JSON strings in the local cache and reads it back; each getter
 * returns an empty default when the key is missing or parsing yields null.
 */
package cc.alvador.chejinjia.common.storage

import cc.alvador.chejinjia.common.model.CountSummary
import cc.alvador.chejinjia.common.model.HomeInfo
import cc.alvador.lib.util.GsonUtils

/**
 * 首页数据缓存 object
 */
object HomePrefs {

    /**
     * The same "home_count" key is used by getCountSummary, so the two must stay in step.
     */
    fun setCountSummary(data: CountSummary) {
        CacheProvider.localCache.putString(
            "home_count", GsonUtils.toJson(data), false
        )
    }

    fun getCountSummary(): CountSummary {
        val countsString = CacheProvider.localCache.getString("home_count") ?: return CountSummary()
        return GsonUtils.fromJson(countsString, CountSummary::class.java) ?: CountSummary()
    }

    fun setBusinessList(list: java.util.ArrayList<HomeInfo>) {
        CacheProvider.localCache.putString(
            "home_business_list", GsonUtils.toJson(list), false
        )
    }

    fun getBusinessList(): List<HomeInfo> {
        // The stored JSON is parsed as a list of HomeInfo, so it must match the shape that
        // setBusinessList wrote.
        val listString = CacheProvider.localCache.getString("home_business_list") ?: return ArrayList()
        return GsonUtils.fromJsonList(listString, HomeInfo::class.java) ?: ArrayList()
    }

    fun setUpdateTime(data: String) {
        CacheProvider.localCache.putString("home_update_time", data, false)
    }

    fun getUpdateTime(): String {
        return CacheProvider.localCache.getString("home_update_time") ?: ""
    }
}
