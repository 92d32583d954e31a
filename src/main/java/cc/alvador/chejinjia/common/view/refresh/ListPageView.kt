/*
 * Callbacks that RefreshLoadController invokes when pull-to-refresh or load-more fires.
 */
package cc.alvador.chejinjia.common.view.refresh

interface ListPageView {
    fun onRefresh()
    fun onLoadMore()
}
