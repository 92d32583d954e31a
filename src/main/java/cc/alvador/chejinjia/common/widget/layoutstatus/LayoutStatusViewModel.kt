/*
 * Holds the current layout state as a LiveData pair of a code and optional text; each show method
 * uses postValue, so it may be called from any thread.
 */
package cc.alvador.chejinjia.common.widget.layoutstatus

import android.arch.lifecycle.MutableLiveData

class LayoutStatusViewModel {

    // first: 0 内容, 1 错误, 2 加载中, 3 空
    private val status = MutableLiveData<Pair<Int, String?>>()

    fun getStatus(): MutableLiveData<Pair<Int, String?>> = status

    fun showLoading() {
        status.postValue(Pair(2, null))
    }

    fun showEmpty() {
        status.postValue(Pair(3, null))
    }

    fun showError(error: String) {
        status.postValue(Pair(1, error))
    }

    companion object

}
