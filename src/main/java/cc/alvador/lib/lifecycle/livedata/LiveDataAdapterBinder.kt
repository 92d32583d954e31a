/*
 * Binds an ObservableList to a BaseAdapter for an owner's lifecycle by observing it with an
 * AdapterObserver.
 */
package cc.alvador.lib.lifecycle.livedata

import android.arch.lifecycle.LifecycleOwner
import cc.alvador.lib.widget.recyclerview.adapter.BaseAdapter

class LiveDataAdapterBinder<T>(lifecycleOwner: LifecycleOwner, adapter: BaseAdapter<T>, liveData: ObservableList<T>) {
    init {
        liveData.observe(lifecycleOwner, AdapterObserver<T>(adapter))
    }
}
