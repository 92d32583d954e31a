/*
 * RxJava consumer that ignores its string argument and clears the local cache when invoked.
 */
package cc.alvador.chejinjia.launch.module.splash

import cc.alvador.chejinjia.common.storage.CacheProvider
import io.reactivex.functions.Consumer

/**
 * Clear localCache2
 */
object ClearCacheConsumer : Consumer<String> {
    override fun accept(t: String) {
        CacheProvider.localCache.clear()
    }

}
