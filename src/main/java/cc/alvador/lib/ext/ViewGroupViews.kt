/*
 * ViewGroup extensions that give every passed view one visibility, writing only to views whose
 * visibility differs. A call with no views does nothing.
 */
package cc.alvador.lib.ext

import android.view.View
import android.view.ViewGroup

// region ViewGroup

fun ViewGroup.goneViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.GONE) it.visibility = View.GONE
    }
}

fun ViewGroup.showViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
    }
}

fun ViewGroup.invisibleViews(vararg arr: View) {
    arr.forEach {
        if (it.visibility != View.INVISIBLE) it.visibility = View.INVISIBLE
    }
}

// endregion ViewGroup
