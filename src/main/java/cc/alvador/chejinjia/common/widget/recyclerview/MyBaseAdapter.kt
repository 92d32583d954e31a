/*
 * Extends BaseAdapter with two constructors that pass a layout id (0 if omitted) and no initial
 * data, plus bindLiveData.
 */
package cc.alvador.chejinjia.common.widget.recyclerview

import android.arch.lifecycle.LifecycleOwner
import android.support.annotation.LayoutRes
import cc.alvador.lib.lifecycle.livedata.LiveDataAdapterBinder
import cc.alvador.lib.lifecycle.livedata.ObservableList
import cc.alvador.lib.widget.recyclerview.adapter.BaseAdapter

open class MyBaseAdapter<T> : BaseAdapter<T> {

    constructor() : super(0, null)

    constructor(@LayoutRes layoutResId: Int) : super(layoutResId, null)

    fun bindLiveData(lifecycleOwner: LifecycleOwner, liveData: ObservableList<T>) {
        // Seeds the adapter with the list's current items before handing the owner, this adapter
        // and the list to LiveDataAdapterBinder.
        setNewData(liveData.getItems())
        LiveDataAdapterBinder(lifecycleOwner, this, liveData)
    }

}
