/*
 * Runs click on the first tap, then ignores further taps for throttleMillis, which defaults to
 * 1000 ms.
 */
package cc.alvador.lib.ext

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

// region Click

fun View.onThrottledClick(throttleMillis: Long = 1000, click: (View) -> Unit) {
    RxView.clicks(this).throttleFirst(throttleMillis, TimeUnit.MILLISECONDS).subscribe {
        click.invoke(this)
    }
}

// endregion Click
