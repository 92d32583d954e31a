/*
 * Disposes a Disposable when its owner reaches a chosen lifecycle event. Only ON_PAUSE and ON_STOP
 * are checked early, so any other untilEvent waits until destroy.
 */
package cc.alvador.lib.lifecycle.extension

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import cc.alvador.lib.ext.disposeIfNeeded
import io.reactivex.disposables.Disposable

class LifecycleDisposable(private val disposable: Disposable,
                          owner: LifecycleOwner,
                          private val untilEvent: Lifecycle.Event) : DefaultLifecycleObserver {
    /**
     * Registering on an already destroyed owner throws, because no later event would ever dispose
     * it.
     */
    init {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            throw IllegalStateException("Lifecycle has ended!")
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (untilEvent == Lifecycle.Event.ON_PAUSE) {
            disposable.disposeIfNeeded()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (untilEvent == Lifecycle.Event.ON_STOP) {
            disposable.disposeIfNeeded()
        }
    }

    /**
     * Runs whatever untilEvent is, so the disposable is always released by destroy at the latest.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        disposable.disposeIfNeeded()
    }

}
