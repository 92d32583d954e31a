/*
 * Shows a swipeable introduction of three images and lets the user leave it from the last page.
 * initData feeds the images into GuidePagerAdapter and ties indicatorView to the pager. The
 * page-change listener shows the launch button only on the final page. Leaving stores the current
 * version name as the guide version, then opens the login page when the token is empty and the
 * main screen otherwise, finishing this activity after navigation.
 */
package cc.alvador.chejinjia.launch.module.guide

import android.os.Bundle
import android.support.v4.view.ViewPager
import cc.alvador.chejinjia.common.provider.ILaunchService
import cc.alvador.chejinjia.common.session.TokenHolder
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.launch.R
import cc.alvador.chejinjia.launch.prefs.PrefsStore
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.StatusBarUtils
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * 项目导航界面
 */
@Route(path = "/launch/guide")
class GuideActivity : MyBaseActivity() {

    // This list must be filled before initData hands it to the adapter; the pager's page count and
    // the last-page check both depend on its size.
    private val picList = ArrayList<Int>()

    override fun getLayoutID(): Int
        = R.layout.activity_guide

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        picList.add(R.drawable.pic_launch_guide_01)
        picList.add(R.drawable.pic_launch_guide_02)
        picList.add(R.drawable.pic_launch_guide_03)

        setAutoLoadEnabled(false)
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarUtils.setTranslucentStatus(this)

        vpGuide.adapter = GuidePagerAdapter(picList)
        indicatorView.setViewPager(vpGuide)

    }

    override fun initListener() {
        super.initListener()
        ivLaunch.onThrottledClick {
            navigateNext()
        }

        vpGuide.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With three images lastIndex is 2, so only position 2 shows ivLaunch, and swiping
                // back to 0 or 1 hides it again.
                if (position == picList.lastIndex)
                    showViews(ivLaunch)
                else
                    invisibleViews(ivLaunch)
            }
        })

    }

    private fun navigateNext() {
        // The version is written before either branch runs, so it is recorded even if navigation
        // then does nothing.
        PrefsStore.setGuideVersion(AppUtil.getVersionName())
        // If ILaunchService cannot be found, the safe-call chain skips navigation and this
        // activity stays open.
        if (TokenHolder.getInstance().getToken() == "") {
            RouteService.getService(ILaunchService::class.java)?.toLoginPage()?.navigate(this) { finish() }
        } else {
            RouteBuilder("/main/main").navigate(this) { finish() }
        }
    }
}
