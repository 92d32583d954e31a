package cc.alvador.chejinjia.common.view.recycler

import cc.alvador.chejinjia.common.http.request.RequestBuilder
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 数据提供者
 */
interface RecyclerDataProvider<D, T> {

    /**
     * 返回翻页URL, 返回null终止翻页
     */
    fun getNextUrl(data: D): String?

    /**
     * 从网络返回数据中提取列表数据
     */
    fun parseItems(firstPage: Boolean, data: D): List<T>

    /**
     * 创建 Adapter 实例
     */
    fun createAdapter(): BaseQuickAdapter<T, *>

    /**
     * 创建首页网络请求
     */
    fun createRequest(): RequestBuilder<*>
}
