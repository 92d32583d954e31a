/*
 * An ArrayList that reports mutations made through its overridden methods to one optional
 * listener. Each report is a start position and an item count, sent after the underlying change.
 * Inserts report where the new items begin, removals report the old start and count, and set
 * reports one changed slot. Only the last listener passed to setListener is kept, and passing null
 * stops reports.
 */
package cc.alvador.lib.observable

class ObservableList<T> : ArrayList<T>() {
    private var listener: ListChangeListener<ObservableList<T>>? = null

    interface ListChangeListener<in T : ObservableList<*>> {
        fun onRangeChanged(list: T, positionStart: Int, itemCount: Int)
        fun onRangeInserted(list: T, positionStart: Int, itemCount: Int)
        fun onRangeRemoved(list: T, positionStart: Int, itemCount: Int)
    }

    override val size: Int get() = super.size

    fun setListener(listener: ListChangeListener<ObservableList<T>>?) {
        this.listener = listener
    }

    override fun add(element: T): Boolean {
        super.add(element)
        // After the add, size - 1 is the new element's index, e.g. 4 when the list grows from 4 to
        // 5.
        listener?.onRangeInserted(this, size - 1, 1)
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        listener?.onRangeInserted(this, index, 1)
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val startIndex = size
        val changed = super.addAll(elements)
        // Start is the old size, so adding 2 items to a list of 3 reports (3, 2).
        if (changed) listener?.onRangeInserted(this, startIndex, size - startIndex)
        return changed
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val changed = super.addAll(index, elements)
        if (changed) listener?.onRangeInserted(this, index, elements.size)
        return changed
    }

    override fun clear() {
        // The count is captured before clearing because size is 0 afterwards. Clearing an empty
        // list sends no report.
        val size = size
        super.clear()
        if (size != 0) listener?.onRangeRemoved(this, 0, size)
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index >= 0) {
            // Removal goes through removeAt, so it is reported exactly once.
            removeAt(index)
            return true
        }
        return false
    }

    override fun removeAt(index: Int): T {
        val removed = super.removeAt(index)
        listener?.onRangeRemoved(this, index, 1)
        return removed
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
        // Count is toIndex - fromIndex, so (2, 5) reports 3 removed items starting at 2.
        listener?.onRangeRemoved(this, fromIndex, toIndex - fromIndex)
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        listener?.onRangeChanged(this, index, 1)
        return old
    }
}
