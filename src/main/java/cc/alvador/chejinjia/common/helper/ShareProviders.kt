/*
 * Holds lazily created share targets; only the WeChat one is public.
 */
package cc.alvador.chejinjia.common.helper

import cc.alvador.lib.share.alipay.AlipayShare
import cc.alvador.lib.share.callback.ShareTarget
import cc.alvador.lib.share.wechat.WeChatShare

object ShareProviders {

    private val alipayShare: ShareTarget by lazy {  AlipayShare() }
    val weChatShare: ShareTarget by lazy {  WeChatShare() }

}
