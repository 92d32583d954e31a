package cc.alvador.lib.widget.recyclerview.loadmore

import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * 上拉加载控件基类
 */
abstract class BaseLoadMoreView : LoadMoreView()
