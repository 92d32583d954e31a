/*
 * Shows a paged list of vehicles added within a time range, with a colored summary line above it.
 * initState reads startTime, endTime and type from the route extras and builds a date prefix into
 * infoBuilder. createRequest and getNextUrl both send the same range. On the initial page,
 * parseItems calls showTotal, which appends the server's total to that prefix. Tapping a row opens
 * the vehicle query screen through a routed service.
 */
package cc.alvador.chejinjia.vehicle.added

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import cc.alvador.chejinjia.common.http.UrlConfig
import cc.alvador.chejinjia.common.model.VehicleListItem
import cc.alvador.chejinjia.common.provider.IVehicleService
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.common.widget.CustomTextView
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.VehicleAdapter
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.VehiclePage
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.route.RouteService
import cc.alvador.lib.util.ResourceUtils

import org.joda.time.DateTime

@Route(path = "/vehicle/addedList")
class VehicleAddedDetailActivity : BaseRecyclerActivity<VehiclePage, VehicleListItem>(VehiclePage::class.java) {
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var type: String? = ""          //类型：日、周、月、累计

    private val infoBuilder = StringBuilder()           //提示信息拼接器

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        val route = RouteParams(this)
        // Missing extras default to 0, the epoch, for both bounds.
        startTime = route.getLong("startTime", 0)
        endTime = route.getLong("endTime", 0)
        type = route.getString("type")

        buildSummary()
    }

    //初始化监听器
    override fun initListener() {
        super.initListener()

        adapter.setOnItemClickListener { _, _, position ->
            //根据下标获取车辆数据
            val vehicle = adapter.data[position]
            RouteService.getService(IVehicleService::class.java)?.let {
                // The safe call means a tap does nothing when no IVehicleService is registered.
                it.toVehicleQuery(vehicle.sf, vehicle.hphm, vehicle.brandImg).navigate(this)
            }
        }
    }

    override fun getLayoutID() = R.layout.activity_vehicle_added_detail

    /**
     * The first page filters only by the two timestamps, sent as decimal strings.
     */
    override fun createRequest() = VehicleApi.getVehiclesByTime(startTime, endTime)

    override fun createAdapter() = VehicleAdapter()

    override fun getNextUrl(data: VehiclePage): String? {
        if (data.next_page_url == null) return null

        val apiUrl = UrlConfig.getApiBaseUrl()
        // Paging continues from the last item's id of the current page, as on the first page's
        // list, so a page with a next link must not be empty, or last() throws.
        val id = "?id=" + data.data.last().id
        // Later pages repeat both timestamps so the range stays the same across pages.
        val start = "&startTime=" + startTime
        val end = "&endTime=" + endTime

        return apiUrl + "vehicles" + id + start + end
    }

    override fun parseItems(initial: Boolean, data: VehiclePage): List<VehicleListItem> {
        if (initial) {
            // Only the initial page updates the summary, so later pages never rewrite the count.
            showTotal(data)
        }

        return data.data
    }

    /** 构建前缀描述 */
    private fun buildSummary() {
        val start = DateTime(startTime)
        // Subtracting one millisecond treats endTime as exclusive: an endTime of 00:00 on the 8th
        // gives 23:59:59.999 on the 7th, so a week label reads "…-X月7日".
        val end = DateTime(endTime - 1L)

        // Any other type, including null, leaves infoBuilder empty, so the label shows only the
        // count and " 台".
        when (type) {
            "day" -> infoBuilder
                    .append(start.monthOfYear)
                    .append("月")
                    .append(start.dayOfMonth)
                    .append("日，加车 ")
            "week" -> infoBuilder
                    .append(start.monthOfYear)
                    .append("月")
                    .append(start.dayOfMonth)
                    .append("日-")
                    .append(end.monthOfYear)
                    .append("月")
                    .append(end.dayOfMonth)
                    .append("日，加车 ")
            "month" -> infoBuilder
                    .append(start.monthOfYear)
                    .append("月，加车 ")
            "total" -> infoBuilder
                    .append("自")
                    .append(start.year)
                    .append("/")
                    .append(start.monthOfYear)
                    .append("/")
                    .append(start.dayOfMonth)
                    .append("/起，累计加车 ")
        }
    }

    /** 显示共多少台车 */
    private fun showTotal(data: VehiclePage) {
        // For example, prefix "3月，加车 " has 6 chars and a total of 12 gives content "12", so the
        // span covers indices 6 to 8 and only the digits turn green.
        val prefix = infoBuilder.toString()
        val content = data.total.toString()
        val postfix = " 台"
        val builder = SpannableStringBuilder()
                .append(prefix)
                .append(content)
                .append(postfix)

        builder.setSpan(
                ForegroundColorSpan(ResourceUtils.getColor(R.color.green07)),
                prefix.length,
                prefix.length + content.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // The view is looked up on each call, so the layout from getLayoutID must contain
        // tvAddedInfo or this throws.
        val tvAddedInfo = findViewById<CustomTextView>(R.id.tvAddedInfo)
        tvAddedInfo.text = builder
    }
}
