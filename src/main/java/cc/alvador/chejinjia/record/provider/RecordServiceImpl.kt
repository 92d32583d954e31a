/*
 * Builds the routes other modules use to open the record screens. Each list method packs sf, hphm
 * and, for quotes, condition as string extras under the keys the target activities read back.
 * toRecordDetail instead maps a business number to an H5 page path and appends it to the web base
 * URL. It then hands that URL to the H5 service, so opening a report depends on that service being
 * registered.
 */
package cc.alvador.chejinjia.record.provider

import android.content.Context
import cc.alvador.chejinjia.common.R
import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.provider.IH5Service
import cc.alvador.chejinjia.common.provider.IRecordService
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * record/cc.alvador.chejinjia.record.provider.RecordServiceImpl
 * record
 * 记录模块路由服务实现
 *
 */
@Route(path = "/record/service")
class RecordServiceImpl : IRecordService {

  override fun init(context: Context) {
    super.init(context)
  }

  /**
   * These key names must match the ones DealSuccessRecordActivity.initState reads.
   */
  override fun toDealSuccessRecord(sf: String, hphm: String) =
      RouteBuilder("/record/dealSuccess").withString("sf", sf).withString("hphm", hphm)

  override fun toQueryRecord(sf: String, hphm: String) =
      RouteBuilder("/record/queryRecord").withString("sf", sf).withString("hphm", hphm)

  override fun toQuoteRecord(sf: String, hphm: String, condition: String) =
      RouteBuilder("/record/quoteRecord").withString("sf", sf).withString("hphm", hphm)
          .withString("condition", condition)

  /**
   * Unknown business numbers, and 321 with a bindHanded other than 0 or 1, give an empty path, so
   * the H5 page gets only the bare web base URL.
   */
  override fun toRecordDetail(businessNumber: Int, orderSn: String, reportNumber: String, bindHanded: Int,
      fromPage: String): RouteBuilder? {
    //  按业务编号拼接 H5 页面路径
    val url = when (businessNumber) {
      // The 6xx numbers build the path from reportNumber; for example, 610 with report "R1" gives
      // weizhang/?reportId=R1.
      660 -> "yanbao/?reportId=$reportNumber"
      680 -> "licensePoints/?reportId=$reportNumber"
      630 -> "diya/?reportId=$reportNumber"
      610 -> "weizhang/?reportId=$reportNumber"
      620 -> "guzhi/?reportId=$reportNumber"
      640 -> "weiBaoReport/?reportId=$reportNumber"
      // The 31x numbers use orderSn rather than reportNumber, and 311 and 312 share one detail
      // page.
      311 -> "quotationNianjianDaibanDetail/#/detail/$orderSn"
      312 -> "quotationNianjianDaibanDetail/#/detail/$orderSn"
      313 -> "quotationNianjianYuyueDetail/#/detail/$orderSn"
      // 321 chooses between two order pages by bindHanded, each keyed by orderSn.
      321 -> when (bindHanded) {
        0 -> "insuranceIndex/#/insuranceOrder/$orderSn"
        1 -> "insuranceIndex/#/xiaoMaInsuranceOrder/$orderSn"
        else -> ""
      }
      else -> ""
    }
    // Returns null when no H5 service is registered, and callers then skip navigation through
    // ?.navigate.
    return RouteService.getService(IH5Service::class.java)
        ?.toH5Activity(UrlConfig.getWebBaseUrl() + url, ResourceUtils.getColor(R.color.green07),
            "", fromPage)
  }
}
