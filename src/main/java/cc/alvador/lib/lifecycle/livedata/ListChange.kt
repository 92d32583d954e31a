package cc.alvador.lib.lifecycle.livedata

/**
 * 列表变化：type 1 整个列表，2 改变，3 插入，4 移动，5 删除；start/count 为变化的范围，from/to 为移动的位置
 */
class ListChange(
    private val type: Int,
    private val start: Int = 0,
    private val count: Int = 0,
    private val from: Int = 0,
    private val to: Int = 0
) {
    fun getType() = type

    fun getStart() = start

    fun getCount() = count

    fun getFrom() = from

    fun getTo() = to
}
