/*
 * Acts as the home module's routing provider: it maps a business type code to an H5 page route,
 * builds the home fragment by route and hands out the vehicle reception request from HomeRequests.
 * For types 670 and 680 it serializes sf and hphm into one JSON string and passes it, with a page
 * URL under the web base URL and a color, to the IH5Service found through RouteService. Any other
 * type yields null, as does a missing IH5Service through the safe calls.
 */
package cc.alvador.chejinjia.home.provider

import android.app.Activity
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.provider.IHomeService
import cc.alvador.chejinjia.home.api.HomeRequests
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.view.BaseFragment
import com.alibaba.android.arouter.facade.annotation.Route
import org.json.JSONObject

/**
 * 首页提供接口
 */
@Route(path = "/home/service")
class HomeServiceImpl : IHomeService {

    override fun toBusinessPage(type: Int, sf: String, hphm: String, fromPage: String): RouteBuilder? {
        val json = JSONObject().apply {
            put("sf", sf)
            put("hphm", hphm)
        }
        // 按业务类型打开对应的H5页面
        return when (type) {
            // The two branches differ only in the path appended to the web base URL; both pass the
            // same JSON string and color.
            670 -> {
                RouteService.getService(IH5Service::class.java)?.toH5Activity(
                    UrlConfig.getWebBaseUrl() + "birthdayBusiness/",
                    ResourceUtils.getColor(R.color.green07),
                    json.toString(),
                    fromPage)
            }
            680 -> {
                RouteService.getService(IH5Service::class.java)?.toH5Activity(
                    UrlConfig.getWebBaseUrl() + "licenseBusiness/",
                    ResourceUtils.getColor(R.color.green07),
                    json.toString(),
                    fromPage)
            }
            else -> null
        }
    }

    /**
     * Navigating the /home/home route is expected to return the fragment itself, and the cast
     * throws if it returns anything other than a BaseFragment.
     */
    override fun getHomeView(activity: Activity) = RouteBuilder("/home/home").navigate(activity) as BaseFragment

    override fun getReceptionVehicleRequest(cameraRecordId: Int) = HomeRequests.receptionVehicleRequest(cameraRecordId)
}
