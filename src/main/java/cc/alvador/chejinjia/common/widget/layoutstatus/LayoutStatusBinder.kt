/*
 * Binds a LayoutStatusView to a LayoutStatusViewModel's status LiveData while the lifecycle owner
 * is active, and turns each posted pair into one call on the view. All wiring happens in the
 * constructor and the binder keeps no properties, so creating one is the whole setup.
 */
package cc.alvador.chejinjia.common.widget.layoutstatus

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer

class LayoutStatusBinder(
    lifecycleOwner: LifecycleOwner,
    layoutStatusView: LayoutStatusView,
    viewModel: LayoutStatusViewModel) {

    init {
        viewModel.getStatus().observe(lifecycleOwner, object : Observer<Pair<Int, String?>> {
            override fun onChanged(t: Pair<Int, String?>?) {
                dispatch(t!!)
            }

            private fun dispatch(pair: Pair<Int, String?>) {
                // The first element picks the view state and the second carries optional text;
                // codes with no branch here are ignored.
                when (pair.first) {
                    // 内容
                    0 -> layoutStatusView.showContent()
                    // 加载中
                    2 -> {
                        val txt = pair.second
                        // Null text calls the no-argument overload, so the view uses its own
                        // default text.
                        if (txt == null) {
                            layoutStatusView.showLoadingLayout()
                        } else {
                            layoutStatusView.showLoadingLayout(txt)
                        }
                    }
                    // 空
                    3 -> layoutStatusView.showEmptyLayout()
                    // 错误
                    1 -> layoutStatusView.showError(pair.second!!)
                }
            }

        })
    }

}
