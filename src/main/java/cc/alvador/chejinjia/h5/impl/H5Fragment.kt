/*
 * Does the same work as CommonH5Activity, but as a fragment. initState reads the page address, bar
 * colour, payload and source page from route parameters. initData applies the colour. onPageLoaded
 * forwards a non-empty payload to the bridge.
 */
package cc.alvador.chejinjia.h5.impl

import android.os.Bundle
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.h5.base.DefaultH5Fragment
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils

class H5Fragment:DefaultH5Fragment() {


    private var indexUrl: String = ""
    private var titleBgColor: Int = 0
    private var h5Data: String = ""
    private var fromPage: String = ""

    override fun getUrl(): String {
        return indexUrl
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        //        设置状态栏颜色
        StatusBarUtils.setStatusBarColor(activity!!, titleBgColor)
        titleLayout.setBarColor(titleBgColor)

    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        val params = RouteParams(this)
        indexUrl = params.getString("indexUrl")
        // Uses the colour resource green07 when the route carries no "titleBgColor".
        titleBgColor = params.getInt("titleBgColor", ResourceUtils.getColor(R.color.green07))
        h5Data = params.getString("h5Data")
        fromPage = params.getString("fromPage", "default")

    }


    override fun onPageLoaded() {
        super.onPageLoaded()
        // Skipped when the route gave no payload, or when bridge is null.
        if (h5Data.isNotEmpty()) bridge?.alvadorData(h5Data)
    }

    override fun getInitData(): String {
        return fromPage
    }

}
