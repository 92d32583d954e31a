/*
 * An empty subclass that inherits all Alipay share handling.
 */
package cc.alvador.chejinjia.apshare

import cc.alvador.lib.share.alipay.AlipayShareHandlerActivity

class ShareEntryActivity : AlipayShareHandlerActivity()
