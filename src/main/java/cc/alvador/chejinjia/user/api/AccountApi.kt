/*
 * Each function returns the NetworkManager builder for one endpoint name, with its parameters
 * already added; running the request is left to the caller, such as the record fragment's
 * createRequest.
 */
package cc.alvador.chejinjia.user.api

import cc.alvador.chejinjia.common.http.NetworkManager

object AccountApi {
    fun buildMyCenter() =
        NetworkManager.get("myCenter")

    fun buildSuggestion(content: String) =
        NetworkManager.post("suggestion")
            .addParam("content", content)

    fun buildEditPwd(oldPwd: String, newPwd: String) =
        NetworkManager.put("editPwd")
            .addParam("old_pwd", oldPwd)
            .addParam("pwd", newPwd)

    fun buildPayChargeList() =
        NetworkManager.get("payChargeList")

    /**
     * The type is sent as given: the record fragment passes an empty string for all records, 1 for
     * spending and 2 for top-ups.
     */
    fun buildPayRecords(type: String) =
        NetworkManager.get("payRecords")
            .addParam("type", type)

    fun buildAccountPay(payType: String, moneyId: String) =
        NetworkManager.get("accountPay")
            .addParam("payType", payType)
            .addParam("id", moneyId)

    fun buildTrueNameAuth(name: String, idCard: String) =
        NetworkManager.put("trueNameAuth")
            .addParam("truename", name)
            .addParam("identity", idCard)
}
