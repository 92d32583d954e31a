/*
 * Abstract fragment base that implements BaseView by forwarding to a BaseViewImpl, using the child
 * fragment manager and this fragment as lifecycle owner.
 */
package cc.alvador.chejinjia.common.view.base

import android.arch.lifecycle.LifecycleOwner
import android.os.Bundle
import cc.alvador.lib.view.BaseFragment

abstract class MyBaseFragment : BaseFragment(), BaseView {

    private lateinit var baseView: BaseView

    /**
     * The delegate is created in initData, unlike the activity and dialog bases, so any BaseView
     * call made before initData throws.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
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
