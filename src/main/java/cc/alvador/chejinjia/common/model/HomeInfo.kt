/*
 * Serializable home entry holding notice items, read flags and four counters; the nested types are
 * Serializable too, so the whole object graph can be serialized.
 */
package cc.alvador.chejinjia.common.model

import java.io.Serializable

class HomeInfo : Serializable {
    val items = ArrayList<HomeInfo.NoticeItem>()
    var time = ""
    var singleType = -1
    var is_read = 0
    var isShowInHomePage=false
    var sf=""
    var hphm=""

    val perfectInfoItem = HomeInfo.NoticeItem()

    /**
     * 我的预约
     */
    val reservationCount = HomeInfo.CountItem()

    /**
     * 查勘记录
     */
    val queryRecordCount = HomeInfo.CountItem()

    /**
     * 我的报价
     */
    val quoteCount = HomeInfo.CountItem()

    /**
     * 我的成交
     */
    val dealCount = HomeInfo.CountItem()

    class CountItem : Serializable {
        var count = 0
        /**
         * 0未读,1已读
         */
        var is_read = 0
    }

    class NoticeItem : Serializable {
        var id = 0
        var type = 0
        var title = ""
        var content = ""
        var isRead = 0
        /**
         * 是否到达
         */
        var arrival = 0
        var report_number = ""
        var created_at: Long = 0
        var brand_img = ""
        var seriesName = ""

    }

    /**
     * Returns 0 when the first item has type 200 or the entry is marked read (is_read == 1);
     * otherwise it counts the items with isRead == 0, so flags 0,1,0 give 2. It reads items[0]
     * first, so items must not be empty.
     */
    fun getUnreadCount(): Int {
        return if (items[0].type == 200 || is_read == 1) 0 else items.filter { it.isRead == 0 }.size
    }

    companion object {
        const val SINGLE_TYPE_CAMERA = 1
    }
}
