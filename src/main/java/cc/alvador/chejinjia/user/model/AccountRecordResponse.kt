/*
 * Holds one page of account records and the balance string that the fragment forwards. Defaults
 * keep every field except next_page_url non-null.
 */
package cc.alvador.chejinjia.user.model

class AccountRecordResponse {
    var records = RecordPage()


    var account = ""


    class RecordPage {
        var next_page_url: String? = null


        var data: MutableList<RecordItem> = ArrayList()
    }


    class RecordItem {
        var pay_type = 0

        var type = 0

        var money = ""

        var server_name = ""

        var hphm = ""

        var sf = ""

        var created_at = ""
    }
}
