/*
 * Base activity that registers itself with ActivityStack, sets its content, and runs the
 * ViewLifecycle init hooks in a fixed order. Single-instance subclasses are stored as
 * ActivityStack's currentActivity and cleared on destroy; all others are added to the stack and
 * removed from it. onCreate calls initState, initData, initListener and initView after the content
 * view is set, so those hooks can already find views. onResume calls onResumeBefore, then
 * onFirstResume on this instance's first resume and onResumeAgain on every later one.
 */
package cc.alvador.lib.view

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.view.lifecycle.ViewLifecycle

/**
 * @describe Activity基类，抽象了Activity的一些生命周期
 */
abstract class BaseActivity : FragmentActivity(),ViewLifecycle {

    /**
     * 当前activity一次启动是否是第一次resume的标志
     */
    private var firstResume = true
    /**
     * 当前activity是否已创建的标志
     */
    private var created = false

    /**
     * 当前activity的View 缓存
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 当前activity在应用中是否使用单例模式
     */
    protected open fun isSingleInstance(): Boolean {
        return false
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isSingleInstance()) {
            ActivityStack.getInstance().currentActivity = this
        } else {
            ActivityStack.getInstance().addActivity(this)
        }
        val layoutId = getLayoutID()
        // A layout id of 0 means the subclass builds its view in createView; if that returns null,
        // no content view is set.
        if (layoutId == 0) {
            val view = createView()
            if (view != null) {
                setContentView(view)
            }
        } else {
            setContentView(layoutId)
        }

        initState(savedInstanceState)
        initData(savedInstanceState)
        initListener()
        initView()
        created = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isSingleInstance()) {
            ActivityStack.getInstance().currentActivity = null
        } else {
            ActivityStack.getInstance().removeActivity(this)
        }
        created = false
    }

    override fun onResume() {
        super.onResume()
        onResumeBefore()
        if (firstResume) {
            firstResume = false
            onFirstResume()
        } else {
            onResumeAgain()
        }
    }


    protected open fun onResumeBefore() {

    }

    protected open fun onFirstResume() {

    }

    protected open fun onResumeAgain() {

    }

    /**
     * Each id is looked up once and then served from a map that is created on first use; a stored
     * null counts as a miss, so that id is looked up again.
     */
    fun findView(id:Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache?.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache?.put(id,v)
        }
        return v
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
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


}
