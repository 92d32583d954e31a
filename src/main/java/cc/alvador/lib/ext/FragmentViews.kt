/*
 * Fragment extensions: a check for the DESTROYED lifecycle state, plus visibility setters that
 * write only to views whose visibility differs.
 */
package cc.alvador.lib.ext

import android.arch.lifecycle.Lifecycle
import android.support.v4.app.Fragment
import android.view.View

// region Fragment

fun Fragment.isDestroyed(): Boolean {
    // True only once the lifecycle has reached DESTROYED; every earlier state returns false.
    return lifecycle.currentState === Lifecycle.State.DESTROYED
}

fun Fragment.goneViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.GONE) it.visibility = View.GONE
    }
}

fun Fragment.showViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
    }
}

fun Fragment.invisibleViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.INVISIBLE) it.visibility = View.INVISIBLE
    }
}

// endregion Fragment
