/*
 * Holds one page of notices and a link to the next page.
 */
package cc.alvador.chejinjia.home.reception

class NoticePage {
    class Notice {
        var title: String = ""
        var updated_at: String = ""
        var id: Int = 0
        var body: String = ""
        var is_read: Int? = null
    }

    val data: List<Notice> = ArrayList()
    var next_page_url: String? = null
        /**
         * The setter is private, so only this class can change it.
         */
        private set

}
