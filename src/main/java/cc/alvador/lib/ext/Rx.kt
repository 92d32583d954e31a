/*
 * Rx helpers: one disposes only if not already disposed, and one defaults to subscribing and
 * unsubscribing on io and delivering on the Android main thread.
 */
package cc.alvador.lib.ext

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun Disposable.disposeIfNeeded() {
    if (!isDisposed) dispose()
}

fun <T> Observable<T>.applySchedulers(
    subscribeScheduler: Scheduler = Schedulers.io(),
    observeScheduler: Scheduler = AndroidSchedulers.mainThread()
): Observable<T> {
    return subscribeOn(subscribeScheduler).observeOn(observeScheduler).unsubscribeOn(subscribeScheduler)
}
