/*
 * Chooses a server environment from a fixed string inside isDebugMode, stores it as a number in
 * EnvironmentMode.mode, and runs one of three init routines before reporting whether the build
 * counts as debug. All three routines follow the same order. They set up logging, the route
 * service and the network manager, then close H5 pages through the routed service. Next they copy
 * the WeChat and Alipay app ids from AppConfig into the pay and share singletons, and finally
 * install a Glide-backed loader for Album. They differ only in the route-service flag, whether
 * logging is then disabled, and which NetworkManager init is called.
 */
package cc.alvador.chejinjia.application

import android.widget.ImageView
import cc.alvador.chejinjia.common.config.AppConfig
import cc.alvador.chejinjia.common.helper.EnvironmentMode
import cc.alvador.chejinjia.common.http.NetworkManager
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.lib.application.LibApplication
import cc.alvador.lib.glide.GlideApp
import cc.alvador.lib.pay.wechat.WeChatPay
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.share.alipay.AlipayShare
import cc.alvador.lib.share.wechat.WeChatShare
import cc.alvador.lib.util.LogUtils
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MyApplication : LibApplication() {

    /**
     * The when subject is the literal "release", which matches none of "dev", "test" or "preview",
     * so as written the else branch runs: mode becomes 4, initRelease runs, and true is returned.
     * Dev and test return false. Preview and else both return true and use initRelease, differing
     * only in the mode number.
     */
    override fun isDebugMode(): Boolean {
        // server environment this build was made for
        when ("release") {
            "dev" -> {
                EnvironmentMode.mode = 1
                initDev()
                return false
            }
            "test" -> {
                EnvironmentMode.mode = 2
                initTest()
                return false
            }
            "preview" -> {
                EnvironmentMode.mode = 3
                initRelease()
                return true
            }
            else -> {
                EnvironmentMode.mode = 4
                initRelease()
                return true
            }
        }
    }

    private fun initDev() {
        LogUtils.init()
        // Dev is the only routine that passes true here; test and release pass false.
        RouteService.init(this, true)
        NetworkManager.init(this)
        //关闭所有H5
        val h5Service = RouteService.getService(IH5Service::class.java)
        // If getService yields null, the safe call skips closing.
        h5Service?.finishAllH5()

        //Pay
        WeChatPay.appId = AppConfig.getWechatAppId()
        //Share
        AlipayShare.appId = AppConfig.getAlipayAppId()
        WeChatShare.appId = AppConfig.getWechatAppId()
        val albumConfig: AlbumConfig = AlbumConfig.newBuilder(this)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView, albumFile: AlbumFile) {
                        val path = albumFile.path
                        // Here this is the anonymous loader, so the file overload passes the
                        // file's path to the URL overload below, and both end in the same Glide
                        // load.
                        this.load(imageView, path)
                    }
                    override fun load(imageView: ImageView, url: String) {
                        // The string is either a URL or a path passed from the file overload;
                        // Glide is bound to the ImageView's own context.
                        GlideApp.with(imageView.context).load(url).into(imageView)
                    }
                })
                .build()
        Album.initialize(albumConfig)
    }

    private fun initTest() {
        LogUtils.init()
        RouteService.init(this, false)
        NetworkManager.init(this)
        //关闭所有H5
        val h5Service = RouteService.getService(IH5Service::class.java)
        h5Service?.finishAllH5()

        //Pay
        WeChatPay.appId = AppConfig.getWechatAppId()
        //Share
        AlipayShare.appId = AppConfig.getAlipayAppId()
        WeChatShare.appId = AppConfig.getWechatAppId()
        val albumConfig: AlbumConfig = AlbumConfig.newBuilder(this)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView, albumFile: AlbumFile) {
                        val path = albumFile.path
                        this.load(imageView, path)
                    }
                    override fun load(imageView: ImageView, url: String) {
                        GlideApp.with(imageView.context).load(url).into(imageView)
                    }
                })
                .build()
        Album.initialize(albumConfig)
    }

    private fun initRelease() {
        LogUtils.init()
        // Logging is set up and then disabled at once, so release and preview start with logs off.
        LogUtils.disable()
        RouteService.init(this, false)
        // Dev and test call NetworkManager.init, while release uses the variant named
        // initWithoutStetho.
        NetworkManager.initWithoutStetho(this)
        //关闭所有H5
        val h5Service = RouteService.getService(IH5Service::class.java)
        h5Service?.finishAllH5()

        //Pay
        WeChatPay.appId = AppConfig.getWechatAppId()
        //Share
        AlipayShare.appId = AppConfig.getAlipayAppId()
        WeChatShare.appId = AppConfig.getWechatAppId()
        val albumConfig: AlbumConfig = AlbumConfig.newBuilder(this)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView, albumFile: AlbumFile) {
                        val path = albumFile.path
                        this.load(imageView, path)
                    }
                    override fun load(imageView: ImageView, url: String) {
                        GlideApp.with(imageView.context).load(url).into(imageView)
                    }
                })
                .build()
        Album.initialize(albumConfig)
    }


}
