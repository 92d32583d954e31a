/*
 * Wraps an existing BaseView so helper classes can show toasts and loading through it and get its
 * lifecycle owner. Subclasses fill in four setup hooks.
 */
package cc.alvador.chejinjia.common.view.base

import android.arch.lifecycle.LifecycleOwner

open class BaseViewDelegate(private val baseView: BaseView) : BaseView {

    /**
     * The constructor does not call this, so it must be called explicitly. It runs the hooks in
     * the fixed order data, view, event, callback, so later hooks can rely on earlier ones.
     */
    fun initialize() {
        initData()
        initView()
        initEvent()
        initCallback()
    }

    /**
     * Every UI call is forwarded unchanged to the wrapped view.
     */
    override fun showToast(msg: String) = baseView.showToast(msg)

    override fun showToastRes(id: Int) = baseView.showToastRes(id)

    override fun showLoading(msg: String) = baseView.showLoading(msg)

    override fun showLoadingRes(id: Int) = baseView.showLoadingRes(id)

    override fun hideLoading() = baseView.hideLoading()

    override fun getLifecycleOwner(): LifecycleOwner = baseView.getLifecycleOwner()

    open fun initData() {}

    open fun initView() {}

    open fun initEvent() {}

    open fun initCallback() {}
}
