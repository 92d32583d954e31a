package cc.alvador.lib.lifecycle.contract

import android.os.Bundle
import android.view.View
import cc.alvador.lib.lifecycle.viewmodel.BaseLifecycleViewModel

interface LifecycleView<VM : BaseLifecycleViewModel> {
    fun getViewModelClass(): Class<VM>

    fun getLayoutId(): Int

    // Used as the content when getLayoutId() returns 0
    fun getContentView(): View? = null

    /**
     * BaseLifecycleActivity calls these hooks in order: initState, initData, initListener,
     * initView.
     */
    fun initState(bundle: Bundle?) {}

    fun initListener() {}

    fun initData(bundle: Bundle?) {}

    fun initView() {}

}
