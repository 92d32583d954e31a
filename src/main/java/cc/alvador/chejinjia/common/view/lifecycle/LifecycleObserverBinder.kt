/*
 * Links a view model's message and finish channels to on-screen feedback for one lifecycle owner.
 * All observers are registered in init, so constructing the binder is the only call needed and
 * nothing has to keep a reference to it. Status text drives the loading view, progress and toast
 * messages become short and long toasts, and a true finish event closes the given activity.
 */
package cc.alvador.chejinjia.common.view.lifecycle

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.common.view.base.BaseViewImpl

class LifecycleObserverBinder(
        lifecycleOwner: LifecycleOwner,
        viewModel: MyBaseLifecycleViewModel,
        activity: Activity?,
        savedInstanceState: Bundle?,
        fragmentManager: FragmentManager
) {

    private val owner = lifecycleOwner
    private val viewModel = viewModel
    private val activity = activity
    private val baseView = BaseViewImpl(savedInstanceState, fragmentManager, owner)

    init {
        observeStatusMessage()
        observeMessages()
        observeFinishEvent()
    }

    private fun observeStatusMessage() {
        viewModel.statusMessage.observe(owner, Observer<String> {
            // A null status, as posted by clearStatusMessage, hides the loading view, while any
            // text shows it with that text.
            if (it == null) baseView.hideLoading() else baseView.showLoading(it)
        })
    }

    private fun observeMessages() {
        viewModel.progressMessage.observe(owner, Observer<String> {
            baseView.showToast(it!!)
        })

        viewModel.toastMessage.observe(owner, Observer<String> {
            baseView.showLongToast(it!!)
        })
    }

    private fun observeFinishEvent() {
        viewModel.finishEvent.observe(owner, Observer<Boolean> {
            // Comparing with true handles the nullable Boolean, so null and false are both
            // ignored.
            if (it == true) {
                // With a null activity, finish events have no effect.
                activity?.finish()
            }
        })
    }
}
