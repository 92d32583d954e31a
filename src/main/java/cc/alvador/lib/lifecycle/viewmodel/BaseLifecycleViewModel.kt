package cc.alvador.lib.lifecycle.viewmodel

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel

/**
 * ViewModel outlives recreation of its owner, so this flag persists and onFirstCreate fires once
 * per ViewModel instance.
 */
open class BaseLifecycleViewModel : ViewModel(), DefaultLifecycleObserver {
    private var initialized = false

    override fun a(owner: LifecycleOwner) {
        super.a(owner)

        // onFirstCreate runs only for the first call
        if (!initialized) {
            onFirstCreate(owner)
            // Set only after the hook returns, so if onFirstCreate throws, the next call runs it
            // again.
            initialized = true
        }
    }

    override fun b(owner: LifecycleOwner) = super.b(owner)
    override fun c(owner: LifecycleOwner) = super.c(owner)
    override fun d(owner: LifecycleOwner) = super.d(owner)
    override fun e(owner: LifecycleOwner) = super.e(owner)
    override fun f(owner: LifecycleOwner) = super.f(owner)

    open fun onFirstCreate(owner: LifecycleOwner) = Unit
}
