/*
 * Shows a single-choice list from the bottom of the screen. Tapping a row makes it the only
 * selected entry, and confirming reports the selected index to the listener and then dismisses.
 * The selection lives in each entity's isSelect flag, which the adapter rows and the confirm
 * handler share. On recreation, onSaveInstanceState writes the list as JSON and the title into the
 * bundle. initData then parses the list back through applySchedulers, refills the adapter and
 * scrolls to the selected row.
 */
package cc.alvador.chejinjia.common.view.dialog.choose

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.lib.ext.applySchedulers
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.lifecycle.extension.disposeWith
import cc.alvador.lib.util.GsonUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class BottomChooseDialog : BottomDialogBase() {
    private val adapter = BottomChooseDialogAdapter()
    override fun getLayoutID(): Int = R.layout.dialog_bottom_choose
    private var title = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        view!!.findViewById<RecyclerView>(R.id.rvList)
                .layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvList).adapter = adapter

        // On a fresh start the adapter holds only what setData supplied, so only the scroll is
        // needed.
        if (savedInstanceState == null) {
            scrollToSelectedItem()
        } else {
            val list = savedInstanceState.getString(STATE_LIST_HEADER)
            if (list != null) {
                // The scroll runs only after the parsed list is in the adapter, since scrolling
                // earlier would find no selected entry; disposeWith ties the subscription to this
                // dialog.
                Observable.just(list)
                        .map(ChooseListParser)
                        .applySchedulers()
                        .subscribe {
                            adapter.setNewData(it)
                            scrollToSelectedItem()
                        }
                        .disposeWith(this)
            }

            // A missing title restores as empty text.
            title = savedInstanceState.getString(STATE_TITLE_HEADER) ?: ""
        }

        view!!.findViewById<TextView>(R.id.tvTitle)
                .text = title
    }

    /** 选择字符串列表的解析类 */
    private object ChooseListParser : Function<String, List<BottomChooseDialogEntity>> {
        override fun apply(json: String): List<BottomChooseDialogEntity> {
            // A null parse result throws here rather than giving an empty list.
            return GsonUtils.fromJsonList(json, BottomChooseDialogEntity::class.java)!!
        }
    }

    private fun scrollToSelectedItem() {
        // Scrolls to the first selected entry; with none selected nothing moves. Example: entries
        // [A, B selected, C] scroll to position 1.
        adapter.data.find {
            it.isSelect
        }?.let {
            val position = adapter.data.indexOf(it)
            view!!.findViewById<RecyclerView>(R.id.rvList).scrollToPosition(position)
        }
    }

    override fun initListener() {
        super.initListener()

        view!!.findViewById<Button>(R.id.btnConfirm).onThrottledClick {
            // The listener is called once for each entry whose flag is set; if none is set it is
            // not called and the dialog still closes.
            adapter.data.forEachIndexed { index, item ->
                if (item.isSelect)
                    selectListener?.invoke(index)
            }
            dismissSafely()
        }

        // Every row is cleared and redrawn before the tapped one is set, so exactly one entry ends
        // selected; tapping an already selected row keeps it selected.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEach {
                it.isSelect = false
                adapter.notifyItemChanged(adapter.data.indexOf(it))
            }

            adapter.data[position].let {
                it.isSelect = true
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written on this thread, before the bundle is handed on.
        Observable.just(adapter.data)
                .subscribeOn(Schedulers.trampoline())
                .subscribe(ChooseListSaver(outState))

        outState.putString(STATE_TITLE_HEADER, title)
    }

    /** 选择字符串列表的保存类 */
    private class ChooseListSaver(val outState: Bundle) : Consumer<Any> {
        override fun accept(it: Any) {
            // Only adapter.data is ever emitted here, which is what makes this cast hold.
            saveList(it as List<BottomChooseDialogEntity>)
        }

        private fun saveList(list: List<BottomChooseDialogEntity>) {
            // Saved under the same key initData reads, as JSON that ChooseListParser turns back
            // into entities.
            outState.putString(STATE_LIST_HEADER, GsonUtils.toJson(list))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On a fresh start nothing else fills the list, so call this before showing.
     */
    fun setData(data: List<BottomChooseDialogEntity>) {
        adapter.setNewData(data)
    }

    /**
     * Receives the index of the confirmed entry; when unset, confirming only dismisses.
     */
    private var selectListener: ((Int) -> Unit)? = null
    fun setSelectListener(action: (Int) -> Unit) {
        selectListener = action
    }

    companion object {
        private const val STATE_LIST_HEADER = "list"
        private const val STATE_TITLE_HEADER = "title"
    }
}
