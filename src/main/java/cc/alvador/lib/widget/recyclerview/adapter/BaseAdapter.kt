/*
 * Base list adapter on BaseQuickAdapter that keeps item positions shifted past header views. When
 * given an ObservableList, setNewData listens to it and turns its range changes into RecyclerView
 * notifications. onCreateViewHolder wires throttled item clicks, and onBindViewHolder sends
 * payload binds to convertItemPayloads instead of the full bind.
 */
package cc.alvador.lib.widget.recyclerview.adapter

import android.support.annotation.LayoutRes
import android.view.ViewGroup

import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.observable.ObservableList

import com.chad.library.adapter.base.BaseQuickAdapter

abstract class BaseAdapter<T> : BaseQuickAdapter<T, BaseViewHolder> {


    constructor() : super(0, null)
    constructor(@LayoutRes layoutResId: Int, list: MutableList<T>?) : super(layoutResId, list)

    @Suppress("UNCHECKED_CAST")
    override fun setNewData(list: List<T>?) {
        super.setNewData(list)
        // Only an ObservableList gets a listener. Its indexes are shifted by headerLayoutCount:
        // with one header, an insert at list index 0 notifies adapter position 1.
        if (list is ObservableList<*>) {
            (list as ObservableList<T>).setListener(object : ObservableList.ListChangeListener<ObservableList<T>> {
                override fun onRangeInserted(sender: ObservableList<T>, index: Int, count: Int) {
                    notifyItemRangeInserted(index + headerLayoutCount, count)
                }

                override fun onRangeChanged(sender: ObservableList<T>, index: Int, count: Int) {
                    notifyItemRangeChanged(index + headerLayoutCount, count)
                }

                override fun onRangeRemoved(sender: ObservableList<T>, index: Int, count: Int) {
                    notifyItemRangeRemoved(index + headerLayoutCount, count)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder = super.onCreateViewHolder(parent, viewType)
        // header, footer, loading and empty views get no item click
        when (viewType) {
            BaseQuickAdapter.EMPTY_VIEW,
            BaseQuickAdapter.HEADER_VIEW,
            BaseQuickAdapter.FOOTER_VIEW,
            BaseQuickAdapter.LOADING_VIEW -> {
            }
            else -> {
                // The listener is checked when the holder is created, so a click listener set
                // after holders exist does not reach them.
                if (onItemClickListener != null) {
                    holder.itemView.onThrottledClick {
                        // The listener receives a data index, the layout position minus the header
                        // count.
                        onItemClickListener.onItemClick(this, holder.itemView, holder.layoutPosition - headerLayoutCount)
                    }
                }
            }
        }
        return holder
    }

    /**
     * Empty by default, so subclasses override only the binding they need.
     */
    override fun convert(helper: BaseViewHolder, item: T) {
    }

    protected open fun convertItemPayloads(helper: BaseViewHolder, item: T, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind by the base adapter; otherwise only
        // convertItemPayloads runs, with the item found at the data index.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val item: T = mData[holder.layoutPosition - headerLayoutCount]
            convertItemPayloads(holder, item, payloads)
        }
    }

}
