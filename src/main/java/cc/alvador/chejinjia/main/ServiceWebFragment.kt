package cc.alvador.chejinjia.main

import android.os.Bundle
import cc.alvador.chejinjia.R
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.h5.base.DefaultH5Fragment
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils

class ServiceWebFragment : DefaultH5Fragment() {

    override val url: String
        get() = UrlConfig.getWebBaseUrl() + "service/#/"

    override val initData: String?
        get() = "default"

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        val bgColor = ResourceUtils.getColor(R.color.bgTitle)
        setupWebView().showLoadingRes(bgColor)

        StatusBarUtils.setStatusBarColor(activity!!, bgColor)

        findLayoutStatusView()
                .showContent()
    }
}
