/*
 * Picks each row's layout by item type: subclasses register type-to-layout pairs with addItemType,
 * getDefItemViewType reads each item's itemType, and view holders are built from the matching
 * layout.
 */
package cc.alvador.lib.widget.recyclerview.adapter

import android.support.annotation.LayoutRes
import android.util.SparseIntArray
import android.view.ViewGroup

import cc.alvador.lib.widget.recyclerview.entity.ItemEntity

import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class BaseMultiItemAdapter<T : ItemEntity> : BaseAdapter<T>() {

    companion object {
        /**
         * Returned for an item that is not a MultiItemEntity.
         */
        private const val DEFAULT_VIEW_TYPE = -255
    }

    private var layoutIds = SparseIntArray()

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createBaseViewHolder(parent, getLayoutId(viewType))
    }


    override fun getDefItemViewType(position: Int): Int {
        val item: T = mData[position]
        return when (item is MultiItemEntity) {
            true -> item.itemType
            else -> DEFAULT_VIEW_TYPE
        }

    }

    protected fun addItemType(type: Int, @LayoutRes layoutResId: Int) {
        layoutIds.put(type, layoutResId)
    }

    private fun getLayoutId(viewType: Int): Int {
        // SparseIntArray.get returns 0 for a type that was never registered.
        return layoutIds.get(viewType)
    }

}
