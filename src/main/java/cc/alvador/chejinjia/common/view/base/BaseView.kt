/*
 * Common UI contract for screens: toast and loading calls that take either a String or a string
 * resource, plus access to a LifecycleOwner.
 */
package cc.alvador.chejinjia.common.view.base

import android.arch.lifecycle.LifecycleOwner
import android.support.annotation.StringRes

interface BaseView {
    fun showToast(msg: String)

    fun showToastRes(@StringRes id: Int)

    fun showLoading(msg: String)

    fun showLoadingRes(@StringRes id: Int)

    fun hideLoading()

    fun getLifecycleOwner(): LifecycleOwner
}
