/*
 * Contract for sending a ShareEntity to one sharing channel.
 */
package cc.alvador.lib.share.callback

import cc.alvador.lib.share.entity.ShareEntity

/**
 * @describe 分享目标接口，对接不同的渠道分享
 */
interface ShareTarget {
    fun share(entity: ShareEntity)
}
