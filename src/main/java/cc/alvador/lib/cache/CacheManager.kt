/*
 * Wraps an ACache for cacheDir that is opened lazily, on the first call to any method. String
 * writes default to an io-thread put, while reads, clearing and bitmap writes run on the caller's
 * thread.
 */
package cc.alvador.lib.cache

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Keeps strings and bitmaps on disk in cacheDir through ACache.
 */
class CacheManager(cacheDir: File) {

    private val mCache by lazy { ACache.get(cacheDir) }

    fun clear() {
        mCache.clear()
    }

    fun putString(key: String, value: String, async: Boolean = true) {
        if (async)
            // Fire-and-forget, so a getString right after this call may not see the value yet.
            Observable.just(value).observeOn(Schedulers.io()).subscribe { mCache.put(key, it) }
        else
            mCache.put(key, value)
    }

    fun getString(key: String) = mCache.getAsString(key)

    fun getBitmap(key: String) = mCache.getAsBitmap(key)

    fun putBitmap(key: String, value: Bitmap) = mCache.put(key, value)
}
