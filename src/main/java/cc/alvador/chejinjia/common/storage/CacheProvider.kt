/*
 * Creates two CacheManagers lazily, each over a directory path from CachePaths; the first access
 * builds the instance and later accesses reuse it.
 */
package cc.alvador.chejinjia.common.storage

import cc.alvador.chejinjia.common.config.CachePaths
import cc.alvador.lib.cache.CacheManager
import java.io.File

/**
 * CacheUtil 懒加载代理
 */
object CacheProvider {

    val localCache: CacheManager by lazy {
        val path = CachePaths.CACHE_LOCAL
        CacheManager(File(path))
    }

    val globalCache: CacheManager by lazy {
        val path = CachePaths.CACHE_GLOBAL
        CacheManager(File(path))
    }
}
