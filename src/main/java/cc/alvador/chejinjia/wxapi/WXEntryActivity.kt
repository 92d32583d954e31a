package cc.alvador.chejinjia.wxapi

import cc.alvador.lib.share.wechat.WeChatShareHandlerActivity

/**
 * The WeChat SDK starts `<package>.wxapi.WXEntryActivity` with share results; all handling is
 * inherited from WeChatShareHandlerActivity.
 */
class WXEntryActivity : WeChatShareHandlerActivity()
