/*
 * Abstract activity base that implements BaseView by forwarding every call to a BaseViewImpl. That
 * object is created in initState from the saved bundle, the support fragment manager and this
 * activity as lifecycle owner. BaseView calls made before initState hit an uninitialized lateinit
 * field and throw.
 */
package cc.alvador.chejinjia.common.view.base

import android.arch.lifecycle.LifecycleOwner
import android.os.Bundle
import cc.alvador.lib.view.BaseActivity

abstract class MyBaseActivity : BaseActivity(), BaseView {

    private lateinit var baseView: BaseView

    private var autoLoadEnabled = true

    private val tag = javaClass.simpleName

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // Passing the bundle lets BaseViewImpl reuse a loading dialog restored after recreation.
        baseView = BaseViewImpl(bundle, supportFragmentManager, this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun showToast(msg: String) = baseView.showToast(msg)

    override fun showToastRes(id: Int) = baseView.showToastRes(id)

    override fun showLoading(msg: String) = baseView.showLoading(msg)

    override fun showLoadingRes(id: Int) = baseView.showLoadingRes(id)

    override fun hideLoading() = baseView.hideLoading()

    override fun getLifecycleOwner(): LifecycleOwner = baseView.getLifecycleOwner()

    protected fun setAutoLoadEnabled(enabled: Boolean) {
        autoLoadEnabled = enabled
    }
}
