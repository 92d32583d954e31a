/*
 * Maps product ids to destinations and hands each resulting RouteBuilder to the caller's action
 * instead of navigating itself. toProductDetailPage wraps a plate in a VehicleListItem and
 * delegates to toProductPage. That method turns the id into a relative H5 path, sends 680 to the
 * driving-licence query route and ignores unknown ids. Ids 630 and 640 first show a paid-query
 * dialog and build the H5 route only on confirm; the other mapped ids build it at once.
 * createH5Route joins the web base URL with the path and passes the plate as JSON.
 */
package cc.alvador.chejinjia.product.provider

import android.support.v4.app.FragmentManager
import android.view.View
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.provider.IProductService
import cc.alvador.chejinjia.product.route.DrivingLicenseRoute
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils
import com.alibaba.android.arouter.facade.annotation.Route
import org.json.JSONObject

@Route(path = "/product/service")
class ProductServiceImpl : IProductService {

    override fun toDrivingLicenseQuery(
        sf: String, hphm: String, brandImg: String,
        hasDriverId: Boolean, driverId: String
    ): RouteBuilder {
        return DrivingLicenseRoute.buildQueryRoute(
            sf, hphm, brandImg,
            hasDriverId,
            driverId
        )
    }

    override fun toProductDetailPage(
        supportFragmentManager: FragmentManager, productId: Int, sf: String, hphm: String,
        fromPage: String, action: (RouteBuilder) -> Unit
    ) {
        // Only sf and hphm are filled; the two price arguments are passed as empty strings and
        // appear only in the 630 and 640 dialog text.
        val vehicleListItem = VehicleListItem().apply {
            this.sf = sf
            this.hphm = hphm
        }
        toProductPage(
            supportFragmentManager, productId, vehicleListItem, "", "", fromPage,
            action
        )
    }

    /**
     * 通用产品
     */
    override fun toProductPage(
        supportFragmentManager: FragmentManager, productId: Int,
        vehicleListItem: VehicleListItem, mortgageStatusPrice: String,
        maintenanceRecordPrice: String,
        fromPage: String, action: (RouteBuilder) -> Unit
    ) {
        // Several ids share a path; for example, 311 yields "nativeNianjian/#/analysis", the same
        // as 310 and 312.
        val productUrl = when (productId) {
            320 -> "alvadorInsurance/" // 保险
            310 -> "nativeNianjian/#/analysis" // 年检
            311 -> "nativeNianjian/#/analysis" // 年检
            312 -> "nativeNianjian/#/analysis" // 年检
            313 -> "nativeNianjianOrder/#/stationList" // 年检站点列表
            610 -> "weizhang/" // 违章
            620 -> "guzhi/" // 估值
            630 -> "diya/" // 抵押状态查询
            640 -> "weibao/" // 维保记录查询
            660 -> "yanbao/"
            680 -> {
                // 查询驾驶证
                val driverLicense = toDrivingLicenseQuery(
                    vehicleListItem.sf, vehicleListItem.hphm, vehicleListItem.brandImg,
                    false
                )
                action.invoke(driverLicense)
                // Returns before the dialog is created, so the driving-licence query never goes
                // through payment confirmation.
                return
            }
            else -> return
        }

        // Created for every id that reaches here but shown only for 630 and 640.
        val dialog = QueryPayConfirmDialog()

        // The route is built when the user confirms, not when the dialog opens.
        dialog.setConfirmListener(View.OnClickListener {
            // 确定购买
            createH5Route(productUrl, vehicleListItem, fromPage)?.let { route ->
                action.invoke(route)
            }
        })

        // Only 630 and 640 interpose the dialog; every other mapped id routes immediately.
        when (productId) {
            630 -> {
                // 查询抵押状态
                dialog.show(
                    supportFragmentManager, "抵押状态查询",
                    "查询车辆是否抵押，查询费${mortgageStatusPrice}元"
                )
            }
            640 -> {
                // 查询维修保养记录
                dialog.show(
                    supportFragmentManager, "维保记录查询",
                    "查询车辆在4S店的维修保养记录，查询费${maintenanceRecordPrice}元\n无维修保养记录或查询失败，不收费"
                )
            }
            else -> {
                // If createH5Route returns null, action is not invoked and nothing happens.
                createH5Route(productUrl, vehicleListItem, fromPage)?.let { route ->
                    action.invoke(route)
                }
            }
        }
    }

    /**
     * 到达H5页面
     */
    private fun createH5Route(
        url: String,
        vehicleListItem: VehicleListItem,
        fromPage: String
    ): RouteBuilder? {
        val params = JSONObject().apply {
            this.put("sf", vehicleListItem.sf)
            this.put("hphm", vehicleListItem.hphm)
        }

        val h5service = RouteService.getService(IH5Service::class.java)
        // Yields null when RouteService finds no IH5Service.
        return h5service?.run {
            // For 610 the URL is the web base URL followed by "weizhang/", and params carries sf
            // and hphm as a JSON string.
            this.toH5Activity(UrlConfig.getWebBaseUrl() + url, ResourceUtils.getColor(R.color.green07), params.toString(), fromPage)
        }
    }

}
