/*
 * Base activity that wires its view model's status, message and finish channels to the UI.
 */
package cc.alvador.chejinjia.common.view.lifecycle

import android.os.Bundle
import cc.alvador.lib.lifecycle.view.BaseLifecycleActivity

abstract class MyBaseLifecycleActivity<VM : MyBaseLifecycleViewModel> : BaseLifecycleActivity<VM>() {

        private val className = this.javaClass.simpleName

        private var shouldInit = true

        override fun initState(savedInstanceState: Bundle?) {
                super.initState(savedInstanceState)
                // This runs after super.initState and uses this activity as the lifecycle owner,
                // as the activity to finish and as the source of the fragment manager.
                LifecycleObserverBinder(this, viewModel, this, savedInstanceState, supportFragmentManager)
        }

        override fun onResume() {
                super.onResume()
        }

        override fun onPause() {
                super.onPause()
        }
}
