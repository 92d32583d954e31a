/*
 * Abstract dialog-fragment base that implements BaseView by forwarding to a BaseViewImpl created
 * in initState. BaseView calls before that point throw on the uninitialized lateinit field.
 */
package cc.alvador.chejinjia.common.view.base

import android.arch.lifecycle.LifecycleOwner
import android.os.Bundle
import cc.alvador.lib.view.BaseDialogFragment

abstract class MyBaseDialogFragment : BaseDialogFragment(), BaseView {

    private lateinit var baseView: BaseView

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // childFragmentManager keeps the loading dialog and its tag lookup scoped to this dialog
        // fragment, not to its host.
        baseView = BaseViewImpl(bundle, childFragmentManager, this)
    }

    override fun showToast(msg: String) = baseView.showToast(msg)

    override fun showToastRes(id: Int) = baseView.showToastRes(id)

    override fun showLoading(msg: String) = baseView.showLoading(msg)

    override fun showLoadingRes(id: Int) = baseView.showLoadingRes(id)

    override fun hideLoading() = baseView.hideLoading()

    override fun getLifecycleOwner(): LifecycleOwner = baseView.getLifecycleOwner()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
