package cc.alvador.chejinjia.common.provider

import android.content.Context
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder

interface IRecordService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * Code and name are optional and default to empty strings.
     */
    fun toQueryRecord(code: String = "", name: String = ""): RouteBuilder

    fun toDealSuccessRecord(code: String = "", name: String = ""): RouteBuilder

    fun toQuoteRecord(code: String = "", name: String = "", source: String = ""): RouteBuilder

    /**
     * Status defaults to 0 and source to "default"; id, code and name are required.
     */
    fun toRecordDetail(id: Int, code: String, name: String, status: Int = 0, source: String = "default"): RouteBuilder?
}
