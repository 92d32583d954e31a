/*
 * Ties a Disposable to an owner's lifecycle through a LifecycleDisposable observer, defaulting to
 * ON_DESTROY.
 */
package cc.alvador.lib.lifecycle.extension

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable

fun Disposable.disposeWith(owner: LifecycleOwner, untilEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
    owner.lifecycle.addObserver(LifecycleDisposable(this, owner, untilEvent))
}
