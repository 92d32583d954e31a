/*
 * Shows an auto-playing banner of two images with a separate page indicator and opens LoginDialog
 * when the login button is pressed. The banner's own indicator is switched off with NOT_INDICATOR.
 * indicatorView is driven instead: its count comes from picList and the banner's page-change
 * listener updates its position. Auto-play starts in onResumeBefore and stops in onStop, so the
 * banner doesn't cycle while the screen is hidden.
 */
package cc.alvador.chejinjia.launch.module.login

import android.os.Bundle
import android.support.v4.view.ViewPager
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.launch.R
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.glide.BannerImageLoader
import cc.alvador.lib.util.StatusBarUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.youth.banner.BannerConfig
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录
 */
@Route(path = "/launch/login")
class LoginActivity : MyBaseActivity() {
    private val picList = ArrayList<Int>()
    override fun getLayoutID(): Int = R.layout.activity_login
    // A single dialog instance is created with the activity and reused for every press of the
    // login button.
    private val loginDialog = LoginDialog()

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        picList.add(R.drawable.pic_launch_login_01)
        picList.add(R.drawable.pic_launch_login_02)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarUtils.setTranslucentStatus(this)
        // The count must equal the number of images given to the banner, two here, so each banner
        // page has a matching indicator position.
        indicatorView.setIndicatorCount(picList.size)
        banner.setImageLoader(BannerImageLoader())
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
        banner.setImages(picList)
        banner.start()
    }

    override fun initListener() {
        banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicatorView.setCurrentPosition(position)
            }
        })

        btnLogin.onThrottledClick {
            loginDialog.show(supportFragmentManager)
        }
    }

    override fun onResumeBefore() {
        super.onResumeBefore()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }
}
