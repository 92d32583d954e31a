/*
 * Base fragment for paged record lists. initData reads sf, hphm and condition from the route
 * parameters. getNextUrl appends them to each next page URL, so follow-up pages keep the same
 * search. Items come straight from the response body's data list.
 */
package cc.alvador.chejinjia.record.base

import android.os.Bundle
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerFragment
import cc.alvador.chejinjia.record.model.RecordResponse
import cc.alvador.lib.route.RouteParams

abstract class BaseRecordFragment : BaseRecyclerFragment<RecordResponse, RecordResponse.RecordItem>(RecordResponse::class.java) {

    /**
     * 搜索参数
     */
    protected var sf: String = ""
        /**
         * The private setters leave initData as the only writer, so these stay empty until it
         * runs.
         */
        private set
    protected var hphm: String = ""
        private set
    protected var condition: String = ""
        private set


    /**
     * A null next_page_url ends paging; otherwise e.g. "…?page=2" becomes
     * "…?page=2&condition=c&sf=s&hphm=h", with the values inserted as-is.
     */
    override fun getNextUrl(data: RecordResponse): String? {
        return if (data.body.next_page_url == null) {
            null
        } else {
            data.body.next_page_url + "&condition=$condition&sf=$sf&hphm=$hphm"
        }
    }

    override fun parseItems(refresh: Boolean, data: RecordResponse): MutableList<RecordResponse.RecordItem> {
        return data.body.data
    }

    /**
     * super.initData runs first, then the three search fields are filled before any next page URL
     * is built.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val params = RouteParams(this)
        sf = params.getString("sf")
        hphm = params.getString("hphm")
        condition = params.getString("condition")
    }

}
