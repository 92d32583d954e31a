/*
 * Pages through entry records for one sf and plateNum pair and lists them. initState fills sf and
 * plateNum from the route parameters. createRequest uses them for the first page, and getNextUrl
 * appends them to each following page URL. parseItems passes each page's data list to
 * EnterRecordAdapter.
 */
package cc.alvador.chejinjia.vehicle.enter

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import cc.alvador.chejinjia.common.http.request.RequestBuilder
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerActivity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.VehicleEntryPage
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.util.ResourceUtils
import cc.alvador.lib.util.StatusBarUtils
import com.chad.library.adapter.base.BaseQuickAdapter

@Route(path = "/vehicle/enterRecord")
class EnterRecordActivity : BaseRecyclerActivity<VehicleEntryPage, VehicleEntryPage.VehicleEntry>(VehicleEntryPage::class.java) {
    /**
     * Both stay empty strings until initState reads the route parameters.
     */
    private var sf = ""
    private var plateNum = ""

    override fun createRequest(): RequestBuilder<*> {
        return VehicleApi.enterFactoryRecords(sf, plateNum)
    }

    override fun createAdapter(): BaseQuickAdapter<VehicleEntryPage.VehicleEntry, out com.chad.library.adapter.base.BaseViewHolder> {
        return EnterRecordAdapter()
    }

    // The next page keeps the plate filter of the current query
    override fun getNextUrl(data: VehicleEntryPage): String? {
        // A null next_page_url gives null. Otherwise "…?page=2" with sf "A" and plateNum "123"
        // becomes "…?page=2&sf=A&hphm=123".
        return data.next_page_url?.plus("&sf=$sf&hphm=$plateNum")
    }

    override fun parseItems(refresh: Boolean, data: VehicleEntryPage): List<VehicleEntryPage.VehicleEntry> {
        return data.data
    }

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        RouteParams(this).run {
            // createRequest and getNextUrl both read these two values.
            sf = getString("sf")
            plateNum = getString("hphm")
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // One color drives both the status bar and the title bar, so the two stay matched.
        ResourceUtils.getColor(R.color.green07).run {
            StatusBarUtils.setStatusBarColor(this@EnterRecordActivity, this)
            titleLayout.setTitle("进店记录").setBarColor(this)
        }

        // Sets the icon and texts that the status view shows when there are no records.
        findLayoutStatusView().showEmpty(R.drawable.ic_common_load_empty_enter, "暂无进店记录", "终有一天我们会相见。我就在这儿，等你")
    }
}
