package cc.alvador.chejinjia.common.provider

import android.content.Context
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder

interface IRecordService : IServiceProvider {

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * sf and hphm are optional and default to empty strings.
     */
    fun toQueryRecord(sf: String = "", hphm: String = ""): RouteBuilder

    fun toDealSuccessRecord(sf: String = "", hphm: String = ""): RouteBuilder

    fun toQuoteRecord(sf: String = "", hphm: String = "", condition: String = ""): RouteBuilder

    /**
     * bindHanded defaults to 0 and fromPage to "default"; businessNumber, orderSn and reportNumber
     * are required.
     */
    fun toRecordDetail(businessNumber: Int, orderSn: String, reportNumber: String, bindHanded: Int = 0, fromPage: String = "default"): RouteBuilder?
}
