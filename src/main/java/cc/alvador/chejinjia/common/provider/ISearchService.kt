package cc.alvador.chejinjia.common.provider

import android.app.Activity
import android.content.Context
import cc.alvador.chejinjia.common.http.request.PostRequestBuilder
import cc.alvador.lib.route.IServiceProvider
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.view.BaseDialogFragment

interface ISearchService : IServiceProvider {
    /**
     * An empty companion object lets callers attach extension members to the interface type.
     */
    companion object {}

    override fun init(context: Context) {
        super.init(context)
    }

    fun getSearchFragment(keyword: String, type: String): PostRequestBuilder

    fun toSearchPage(keyword: String, type: String, isHistory: Boolean, isScan: Boolean): RouteBuilder

    /**
     * Returns a dialog fragment for the given activity, not a route.
     */
    fun getSearchView(activity: Activity): BaseDialogFragment

    /**
     * Type is an Int here, while toSearchPage takes it as a String.
     */
    fun toSearchResult(keyword: String, brand: String, series: String, model: String, type: Int): RouteBuilder
}
