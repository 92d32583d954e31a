/*
 * Declares the view base classes' hooks for layout, creation, state, data, listeners and views,
 * plus separate setup hooks used by keyboards. Every hook except getLayoutID has an empty default,
 * so implementers override only what they need.
 */
package cc.alvador.lib.view.lifecycle

import android.os.Bundle
import android.view.View

/**
 * 描述：界面的生命周期钩子，由Activity、Fragment、DialogFragment和键盘的基类按固定顺序调用
 */
interface ViewLifecycle {

    /**
     * 布局id，返回0时使用[createView]创建的View
     */
    fun getLayoutID(): Int

    /**
     * 布局id为0时创建界面的View
     */
    fun createView(): View? = null

    /**
     * Receives the saved state, and runs before the other init hooks in the shown screens.
     */
    fun initState(savedInstanceState: Bundle?) {}

    fun initData(savedInstanceState: Bundle?) {}

    fun initListener() {}

    fun initView() {}

    /**
     * 键盘初始化按键
     */
    fun initViews(savedInstanceState: Bundle?) {}

    /**
     * 键盘初始化点击事件
     */
    fun setupListeners() {}

    /**
     * 键盘初始化完成后绑定输入框
     */
    fun bindKeyboard() {}
}
