/*
 * Persists two prompt values, a version and a time, as strings in the global cache under fixed
 * keys. The caller decides what each value means.
 */
package cc.alvador.chejinjia.appupdate.prefs

import cc.alvador.chejinjia.common.storage.CacheProvider

object UpdatePromptStore {

    fun setPromptVersion(version: String) {
        CacheProvider.globalCache.putString("app_update_prompt_version", version)
    }

    /**
     * Returns whatever CacheProvider yields for a key that was never set.
     */
    fun getPromptVersion(): String? {
        return CacheProvider.globalCache.getString("app_update_prompt_version")
    }

    fun setPromptTime(time: String) {
        CacheProvider.globalCache.putString("app_update_prompt_time", time)
    }

    fun getPromptTime(): String? {
        return CacheProvider.globalCache.getString("app_update_prompt_time")
    }
}
