/*
 * Base fragment that builds its content from a layout id or createView, runs the ViewLifecycle
 * hooks, and turns visibility changes into callbacks for lazy loading. Visibility is tracked from
 * setUserVisibleHint, as used by ViewPager, and from onHiddenChanged, as used by show and hide
 * transactions. Callbacks fire only once the view has been created. If the fragment was already
 * marked visible, onActivityCreated fires them; otherwise they wait for the next visibility
 * change. Each onVisible is followed by onFirstVisible the first time and by onVisibleAgain after
 * that.
 */
package cc.alvador.lib.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cc.alvador.lib.view.lifecycle.ViewLifecycle

/**
 * @describe fragment基类，抽象了fragment的一些生命周期，其中懒加载使用viewPager的策略。
 */
abstract class BaseFragment : Fragment() ,ViewLifecycle{
    /**
     * 当前fragment的rootView是否已创建的标志
     */
    private var isViewCreated = false
    /**
     * 当前fragment是否可见的标志
     */
    private var isVisibleToUser = false

    /**
     * 当前fragment的View 缓存
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * fragment第一次可见的标志
     */
    private var isFirstVisible = true

    /**
     * 当前fragment是否支持懒加载处理，默认不支持
     */
    open fun isLazy(): Boolean {
        return false
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initState(savedInstanceState: Bundle?) {
        super<ViewLifecycle>.initState(savedInstanceState)
    }

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()
    }

    override fun createView(): View? {
        return super.createView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutID()
        val view: View?

        if (layoutId == 0) {
            view = createView()
            if (view == null) {
                throw NullPointerException("ContentView can not be null")
            }
        } else {
            view = inflater.inflate(layoutId, container, false)
        }

        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initState(savedInstanceState)
        initData(savedInstanceState)
        initListener()
        initView()
        isViewCreated = true
        // This covers a hint that arrived before the view existed, e.g. setUserVisibleHint(true)
        // before onActivityCreated, so the first-visible callbacks are not lost.
        if (isVisibleToUser) {
            onVisible()
            isFirstVisible = false
            onFirstVisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Hiding only clears the flag; no callback is raised for becoming hidden.
        if (hidden) {
            isVisibleToUser = false
        } else {
            isVisibleToUser = true
            if (isViewCreated) {
                onVisible()
                if (isFirstVisible) {
                    isFirstVisible = false
                    onFirstVisible()
                } else {
                    onVisibleAgain()
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // ViewPager can call this before the view exists. In that case only the flag is recorded,
        // and onActivityCreated raises the callbacks later.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            this.isVisibleToUser = true
            if (isViewCreated) {
                onVisible()
                if (isFirstVisible) {
                    isFirstVisible = false
                    onFirstVisible()
                } else {
                    onVisibleAgain()
                }
            }
        } else {
            this.isVisibleToUser = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag stops visibility changes from raising callbacks until
        // onActivityCreated runs again for a new view.
        isViewCreated = false

        clearViewCache()
    }

    protected open fun onFirstVisible() {

    }

    protected open fun onVisible() {

    }

    protected open fun onVisibleAgain() {

    }

    fun isViewCreatedState(): Boolean {
        return isViewCreated
    }

    fun isVisibleToUserState(): Boolean {
        return isVisibleToUser
    }

    /**
     * Searches this fragment's view, caching each id on first lookup; the cache is emptied in
     * onDestroyView.
     */
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache?.get(id)
        if (v == null) {
            v = view?.findViewById(id)
            viewCache?.put(id,v)
        }
        return v
    }


    fun clearViewCache() {
        viewCache?.clear()
    }
}
