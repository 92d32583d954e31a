package cc.alvador.chejinjia.common.storage

import cc.alvador.chejinjia.common.config.CachePaths
import cc.alvador.lib.cache.CacheUtil
import java.io.File

/**
 * CacheUtil 懒加载代理
 */
object CacheProvider {

    /**
     * Built once on first use, which also fixes the CachePaths directory it uses.
     */
    val localCache: CacheUtil by lazy {
        val path = CachePaths.CACHE_LOCAL
        CacheUtil(File(path))
    }

    val globalCache: CacheUtil by lazy {
        val path = CachePaths.CACHE_GLOBAL
        CacheUtil(File(path))
    }
}
