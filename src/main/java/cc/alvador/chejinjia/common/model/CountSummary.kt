/*
 * Holds four counters, each wrapped in a CountValue that starts at zero.
 */
package cc.alvador.chejinjia.common.model

class CountSummary {
    val cameraCount = CountValue()   //查勘
    val businessCount = CountValue() //商机
    val quoteCount = CountValue()    //报价
    val dealCount = CountValue()     //成交

    class CountValue {
        var count = 0
    }
}
