/*
 * Mutable holder pairing a result code with a message.
 */
package cc.alvador.chejinjia.h5.model

class H5Result {
    /**
     * 返回信息
     */
    var resCode: Int = 0

    /**
     * 错误消息
     */
    var message: String = ""
}
