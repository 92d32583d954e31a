/*
 * Shows quote records as four tabs in a pager, one list fragment per tab. initState reads the sf,
 * hphm and condition route values, then builds one fragment per tab through the router, passing
 * each a different status code. initData then binds the titles and fragments to the tab layout and
 * picks the first tab from the incoming condition. That order matters: both arrays must be filled
 * before setViewPager runs. After the screen has paused once, every later resume reloads the first
 * page of each fragment whose view exists.
 */
package cc.alvador.chejinjia.record.quote

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.view.recycler.BaseRecyclerFragment
import cc.alvador.chejinjia.common.widget.TitleLayout
import cc.alvador.chejinjia.record.R
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteParams
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout

@Route(path = "/record/quoteRecord")
class QuoteRecordActivity : MyBaseActivity() {

    /**
     * Route values read in initState before any fragment is built, so createFragment always passes
     * the received values.
     */
    private var sfValue: String = ""
    private var hphmValue: String = ""
    private var conditionValue: String = ""
    private val fragments = ArrayList<BaseRecyclerFragment<*, *>>()
    /**
     * Four slots whose order must match the fragments list, since the tab layout pairs titles and
     * fragments by index.
     */
    private val tabTitles: Array<String> = Array(4, { "" })
    /**
     * False until the first onPause and never reset, so only resumes that follow a pause trigger a
     * reload.
     */
    private var wasPause: Boolean = false

    override fun getLayoutID(): Int = R.layout.activity_record

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        val params: RouteParams = RouteParams(this@QuoteRecordActivity)
        sfValue = params.getString("sf")
        hphmValue = params.getString("hphm")
        conditionValue = params.getString("condition")
        tabTitles[0] = "全部"
        tabTitles[1] = "已报价"
        tabTitles[2] = "已支付"
        tabTitles[3] = "已过期"
        // Status codes in tab order are "5", "1", "2", "3"; the condition mapping in initData
        // relies on this order.
        fragments.add(createFragment("5"))
        fragments.add(createFragment("1"))
        fragments.add(createFragment("2"))
        fragments.add(createFragment("3"))
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val titleLayout: TitleLayout = findViewById(R.id.titleLayout)
        titleLayout.setTitle("报价")
        val slidingTabLayout: SlidingTabLayout = findViewById(R.id.slidingTabLayout)
        val viewPager: ViewPager = findViewById(R.id.recordViewPager)
        slidingTabLayout.setViewPager(viewPager, tabTitles, this, fragments as ArrayList<Fragment>)
        // Picks the start tab from the condition, e.g. "2" gives index 2, the fragment built with
        // "2". An empty value or "5" gives tab 0. Any other value leaves the pager on its default
        // item.
        when (conditionValue) {
            "", "5" -> findViewById<ViewPager>(R.id.recordViewPager).currentItem = 0
            "1" -> findViewById<ViewPager>(R.id.recordViewPager).currentItem = 1
            "2" -> findViewById<ViewPager>(R.id.recordViewPager).currentItem = 2
            "3" -> findViewById<ViewPager>(R.id.recordViewPager).currentItem = 3
        }

    }

    override fun onResumeBefore() {
        super.onResumeBefore()
        //暂停后返回时，重新加载已创建页面的第一页
        if (wasPause) {
            for (item: BaseRecyclerFragment<*, *> in fragments) {
                // Skips fragments whose view has not been created yet, so loadFirstPage runs only
                // on pages that have a view.
                if (item.isViewCreatedState()) {
                    item.loadFirstPage()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        wasPause = true
    }

    private fun createFragment(status: String): BaseRecyclerFragment<*, *> {
        // The router result is cast, so the target of this path must be a BaseRecyclerFragment or
        // the cast throws. Each fragment gets the shared sf and hphm values plus its own status
        // code.
        return RouteBuilder("/record/quoteRecordDetail")
                .withString("sf", sfValue)
                .withString("hphm", hphmValue)
                .withString("condition", status)
                .navigate(this@QuoteRecordActivity) as BaseRecyclerFragment<*, *>
    }

}
