package cc.alvador.lib.lifecycle.livedata

class ObservableList<T> : VersionedLiveData<ListChange>() {
    private val items: ArrayList<T> = arrayListOf()

    fun getItems() = items

    /**
     * An empty collection still clears items, posting a change only if there were any, and
     * returns false.
     */
    fun replaceAll(elements: Collection<T>): Boolean {
        val cleared = items.isNotEmpty()
        items.clear()
        val changed = items.addAll(elements)
        if (changed || cleared) {
            // 1: the whole list changed
            postValue(ListChange(1))
        }
        return changed
    }

    fun getItem(position: Int) = items[position]
}
