/*
 * Builds cache directory paths under the app cache dir, each computed once on first access, so
 * AppUtil.context must be ready by then.
 */
package cc.alvador.chejinjia.common.config

import cc.alvador.lib.util.AppUtil

/**
 * 缓存路径统一管理单例
 */
object CachePaths {

    /**
     * 全局缓存目录
     */
    val CACHE_GLOBAL: String by lazy {
        val context = AppUtil.context
        val dir = context.cacheDir
        // Only the path string is built; nothing here creates the directory.
        dir.path + "/global"
    }

    /**
     * 本地缓存目录
     */
    val CACHE_LOCAL: String by lazy {
        val context = AppUtil.context
        val dir = context.cacheDir
        dir.path + "/local"
    }

    /**
     * 裁剪缓存目录
     */
    val CACHE_CROP: String by lazy {
        val context = AppUtil.context
        val dir = context.cacheDir
        dir.path + "/crop"
    }
}
