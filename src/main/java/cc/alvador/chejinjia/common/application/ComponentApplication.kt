/*
 * Configures app-wide libraries when isDebugMode is called. These are logging, routing,
 * networking, payment and share app IDs, and the Album image loader. The return value is left to
 * LibApplication.
 */
package cc.alvador.chejinjia.common.application

import cc.alvador.chejinjia.common.config.AppConfig
import cc.alvador.chejinjia.common.helper.EnvironmentMode
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.lib.application.LibApplication
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.share.alipay.AlipayShare
import cc.alvador.lib.share.wechat.WeChatShare
import cc.alvador.lib.util.LogUtils
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig

class ComponentApplication : LibApplication() {

    override fun isDebugMode(): Boolean {
        // The mode is assigned before initLibraries runs, so anything reading it during setup
        // already sees 1.
        EnvironmentMode.mode = 1

        initLibraries()
        return super.isDebugMode()
    }

    private fun initLibraries() {
        //日志框架
        LogUtils.init()

        RouteService.init(this, true)
        NetworkManager.init(this)

        // The service may be null, and then no H5 pages are finished.
        val h5Service = RouteService.getService(IH5Service::class.java)
        h5Service?.finishAllH5()

        // WeChat payment and WeChat sharing use the same app ID.
        WeChatPay.appId = AppConfig.getWechatAppId()
        AlipayShare.appId = AppConfig.getAlipayAppId()
        WeChatShare.appId = AppConfig.getWechatAppId()

        //画册图片加载
        Album.initialize(
            AlbumConfig.newBuilder(this)
                .setAlbumLoader(AlbumImageLoader())
                .build()
        )
    }
}
