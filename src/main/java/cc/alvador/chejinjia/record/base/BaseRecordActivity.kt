/*
 * Base activity for record lists: each response is parsed as RecordResponse, and the body's data
 * list becomes the page items.
 */
package cc.alvador.chejinjia.record.base

import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.record.model.RecordResponse

abstract class BaseRecordActivity : BaseRecyclerActivity<RecordResponse, RecordResponse.RecordItem>(RecordResponse::class.java) {
    override fun parseItems(refresh: Boolean, data: RecordResponse): MutableList<RecordResponse.RecordItem> {
        return data.body.data
    }
}
