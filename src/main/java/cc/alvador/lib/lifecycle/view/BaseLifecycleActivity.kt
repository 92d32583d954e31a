/*
 * Base activity that wires a LifecycleView into the Android lifecycle. onCreate registers the
 * activity with ActivityStack, sets content from a layout id or a supplied view, and obtains the
 * view model. It then subscribes the view model to lifecycle events and runs the init hooks.
 * Because the hooks run last, they can rely on the content view and viewModel. findView caches
 * lookups for later calls.
 */
package cc.alvador.lib.lifecycle.view

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import cc.alvador.lib.activity.ActivityStack
import cc.alvador.lib.lifecycle.contract.LifecycleView
import cc.alvador.lib.lifecycle.viewmodel.BaseLifecycleViewModel
import java.util.HashMap

abstract class BaseLifecycleActivity<VM : BaseLifecycleViewModel> : FragmentActivity(), LifecycleView<VM> {
    protected lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Single-instance activities become ActivityStack's current activity instead of joining its
        // list; onDestroy undoes whichever was done.
        if (isSingleInstance()) {
            ActivityStack.getInstance().currentActivity = this
        } else {
            ActivityStack.getInstance().addActivity(this)
        }
        val layoutId = getLayoutId()
        // A zero id falls back to getContentView(), and if that is null no content is set.
        if (layoutId == 0) {
            getContentView()?.let { setContentView(it) }
        } else {
            setContentView(layoutId)
        }
        // ViewModelProviders keeps this instance across configuration changes, so it is fetched
        // rather than constructed. viewModel is lateinit and throws if read before this line.
        viewModel = ViewModelProviders.of(this).get(getViewModelClass())
        // The view model then receives this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        initState(savedInstanceState)
        initData(savedInstanceState)
        initListener()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isSingleInstance()) {
            ActivityStack.getInstance().currentActivity = null
        } else {
            ActivityStack.getInstance().removeActivity(this)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view: View? = viewCache?.get(id)
        // A cached null counts as a miss, so an id that was not found is looked up again on every
        // call.
        if (view == null) {
            view = findViewById<View?>(id)
            viewCache?.put(id, view)
        }
        return view
    }

    protected open fun isSingleInstance(): Boolean = false
}
