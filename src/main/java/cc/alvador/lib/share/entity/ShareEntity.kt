/*
 * Mutable share payload whose fields AlipayShare maps onto the outgoing message.
 */
package cc.alvador.lib.share.entity

class ShareEntity {
    var title: String = ""
    var content: String = ""
    var imgUrl: String = ""
    var url: String = ""
}
