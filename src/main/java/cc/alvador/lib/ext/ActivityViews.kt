/*
 * Activity extensions that give every passed view one visibility, writing only to views whose
 * visibility differs. A call with no views does nothing.
 */
package cc.alvador.lib.ext

import android.app.Activity
import android.view.View

// region Activity

fun Activity.goneViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.GONE) it.visibility = View.GONE
    }
}

fun Activity.showViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
    }
}

fun Activity.invisibleViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.INVISIBLE) it.visibility = View.INVISIBLE
    }
}

// endregion Activity
