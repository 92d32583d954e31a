/*
 * A MutableLiveData that counts its values. Each observe records the current count per owner
 * class, and the wrapper only passes on values with a higher count.
 */
package cc.alvador.lib.lifecycle.livedata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import android.support.v4.util.ArrayMap

// Delivers to an owner only values set after it started observing
open class VersionedLiveData<T> : MutableLiveData<T>() {
    private val observerVersions = ArrayMap<String, Int>()
    private var version = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        // Keyed by class name, so a later observe from another owner of the same class resets the
        // shared baseline.
        observerVersions[owner::class.java.name] = version
        super.observe(owner, object : Observer<T> {
            override fun onChanged(data: T?) {
                val observedVersion: Int = observerVersions[owner::class.java.name] ?: -1
                // For example, observing at version 3 skips the value re-sent on subscribe (still
                // 3) and delivers the next one (4).
                if (observedVersion < version) {
                    observer.onChanged(data)
                }
            }
        })
    }

    @MainThread
    override fun setValue(value: T) {
        // LiveData's postValue also ends in setValue, so posted values bump the version too.
        version++
        super.setValue(value)
    }
}
