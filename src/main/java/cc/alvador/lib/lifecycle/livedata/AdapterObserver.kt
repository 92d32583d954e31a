/*
 * Turns ListChange values from observed LiveData into RecyclerView notifications on a BaseAdapter.
 * Codes 1 through 5 choose the notify call, and each position is moved past the header rows.
 */
package cc.alvador.lib.lifecycle.livedata

import android.arch.lifecycle.Observer
import cc.alvador.lib.widget.recyclerview.adapter.BaseAdapter

class AdapterObserver<T>(private val adapter: BaseAdapter<T>) : Observer<ListChange> {
    override fun onChanged(change: ListChange?) {
        dispatchChange(change!!)
    }

    // Positions are shifted by the adapter's header count
    private fun dispatchChange(change: ListChange) {
        // For example, type 3 with start 2, count 4 and one header becomes
        // notifyItemRangeInserted(3, 4). A type outside 1..5 notifies nothing.
        when (change.getType()) {
            2 -> adapter.notifyItemRangeChanged(change.getStart() + adapter.getHeaderLayoutCount(),
                    change.getCount())
            3 -> adapter.notifyItemRangeInserted(change.getStart() + adapter.getHeaderLayoutCount(),
                    change.getCount())
            4 -> adapter.notifyItemMoved(change.getFrom() + adapter.getHeaderLayoutCount(),
                    change.getTo() + adapter.getHeaderLayoutCount())
            1 -> adapter.notifyDataSetChanged()
            5 -> adapter.notifyItemRangeRemoved(change.getStart() + adapter.getHeaderLayoutCount(),
                    change.getCount())
        }
    }
}
