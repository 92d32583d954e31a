/*
 * A ViewModel that also observes a lifecycle: it forwards every callback to the default no-op
 * behaviour and runs the onFirstCreate hook once, on the first onCreate it receives.
 */
package cc.alvador.lib.lifecycle.viewmodel

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel

open class BaseLifecycleViewModel : ViewModel(), DefaultLifecycleObserver {
    private var initialized = false

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // onFirstCreate runs only for the first call
        if (!initialized) {
            onFirstCreate(owner)
            // The flag is set only after the hook returns, so if onFirstCreate throws, the next
            // onCreate runs it again.
            initialized = true
        }
    }

    override fun onStart(owner: LifecycleOwner) = super.onStart(owner)
    override fun onResume(owner: LifecycleOwner) = super.onResume(owner)
    override fun onPause(owner: LifecycleOwner) = super.onPause(owner)
    override fun onStop(owner: LifecycleOwner) = super.onStop(owner)
    override fun onDestroy(owner: LifecycleOwner) = super.onDestroy(owner)

    open fun onFirstCreate(owner: LifecycleOwner) = Unit
}
