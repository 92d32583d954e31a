/*
 * Adds no members; all behavior is inherited unchanged from WeChatPayHandlerActivity.
 */
package cc.alvador.chejinjia.wxapi

import cc.alvador.lib.pay.wechat.activity.WeChatPayHandlerActivity

class WXPayEntryActivity : WeChatPayHandlerActivity() {
}
