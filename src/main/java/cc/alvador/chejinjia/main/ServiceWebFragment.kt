/*
 * Web fragment, reachable by its route path, that loads the service page under the web base URL.
 * It paints the title bar and status bar the same title colour, then shows the content view at
 * once.
 */
package cc.alvador.chejinjia.main

import android.os.Bundle
import cc.alvador.chejinjia.R
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.h5.base.DefaultH5Fragment
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/service/service")
class ServiceWebFragment : DefaultH5Fragment() {

    override fun getUrl(): String = UrlConfig.getWebBaseUrl() + "service/#/"

    override fun getInitData(): String = "default"

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        val bgColor = ResourceUtils.getColor(R.color.bgTitle)
        titleLayout.setBarColor(bgColor)

        // activity!! throws if the fragment is not attached when initState runs.
        StatusBarUtils.setStatusBarColor(activity!!, bgColor)

        findLayoutStatusView()
                .showContent()
    }
}
