package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.share.alipay.AlipayShare
import cc.alvador.lib.share.interfaces.IShare
import cc.alvador.lib.share.wechat.WeChatShare

/**
 * Each share provider is created on first access and then reused.
 */
object ShareProviders {

    private val alipayShare: IShare by lazy {  AlipayShare() }
    val weChatShare: IShare by lazy {  WeChatShare() }

}
