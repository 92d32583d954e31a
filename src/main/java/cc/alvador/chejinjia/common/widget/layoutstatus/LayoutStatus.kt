/*
 * Defines the empty, error and content states a loading host can switch a layout between.
 */
package cc.alvador.chejinjia.common.widget.layoutstatus

/**
 * 加载视图的四种状态：空、错误、加载中（默认文本来自LoadingLayoutHost）、内容
 */
interface LayoutStatus : LoadingLayoutHost {

    fun showEmptyLayout()

    fun showError(text: String)

    fun showContent()
}
