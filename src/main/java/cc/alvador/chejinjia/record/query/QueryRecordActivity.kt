/*
 * Hosts three tabs of query records, each a QueryRecordFragment created through the router with
 * the same sf and hphm but a different condition. initState must build the titles and fragments
 * before initData binds them to the tab layout and pager. The store/mine toggle and the title text
 * start invisible. Fragments call applyReadMode when their data arrives to reveal one of them.
 * Switching the toggle reloads every fragment in the chosen scope.
 */
package cc.alvador.chejinjia.record.query

import android.os.Bundle
import android.support.v4.app.Fragment
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.record.R
import cc.alvador.lib.ext.invisibleViews
import cc.alvador.lib.ext.showViews
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteParams
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.activity_record_query.*

/**
 * record/cc.alvador.chejinjia.record.query.QueryRecordActivity
 * record
 * 查询记录 Activity
 *
 */
@Route(path = "/record/queryRecord")
class QueryRecordActivity : MyBaseActivity() {

  private var sf: String = ""
  private var hphm: String = ""

  private val fragments = ArrayList<QueryRecordFragment>()
  // Sized to three to match the three fragments added in initState, since the tab layout pairs
  // titles and fragments by index.
  private val tabTitles = arrayOfNulls<String>(3)

  override fun getLayoutID() = R.layout.activity_record_query

  override fun initState(savedInstanceState: Bundle?) {
    super.initState(savedInstanceState)
    RouteParams(this).apply {
      sf = getString("sf")
      hphm = getString("hphm")
    }
    tabTitles[0] = "全部"
    tabTitles[1] = "查询失败"
    tabTitles[2] = "查询成功"

    // Paired by index with the titles above: "" with 全部, "1" with 查询失败 and "2" with 查询成功.
    fragments.add(createFragment(""))
    fragments.add(createFragment("1"))
    fragments.add(createFragment("2"))
  }

  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)
    titleLayout.setTitle("我的")
    // The cast holds because the list only ever holds QueryRecordFragment instances.
    slidingTabLayout.setViewPager(recordViewPager, tabTitles, this,
        fragments as ArrayList<Fragment>)
    invisibleViews(titleLayout.getTitleTextView(), rgAscription) //  初始状态隐藏
  }

  override fun initListener() {
    super.initListener()
    // Each switch reloads all three fragments, not only the visible one, and a fragment whose view
    // is not yet created only records the new scope.
    rgAscription.setOnCheckedChangeListener { _, checkedId ->
      when (checkedId) {
        rbAscriptionStore.id -> {
          //  我门店的内部加载所有数据
          fragments.forEach { it.showAll() }
        }
        rbAscriptionMine.id -> {
          //  我的只加载自己的数据
          fragments.forEach { it.showMine() }
        }
        else -> {

        }
      }
    }
  }

  /**
   * 应用阅读模式，根据传入的 mode 显示对应视图
   * @param mode Int
   */
  fun applyReadMode(mode: Int) {
    // Mode 1 reveals the store/mine toggle and mode 2 reveals the title. This activity never hides
    // them again after initData, so once shown they stay visible.
    when (mode) {
      1 -> {
        showViews(rgAscription)
      }
      2 -> {
        showViews(titleLayout.getTitleTextView())
      }
      else -> {
      }
    }
  }

  /**
   * 创建 Fragment
   * @param condition String
   * @return QueryRecordFragment
   */
  private fun createFragment(condition: String): QueryRecordFragment {
    // sf and hphm must already be set, which is why initState reads the route params before
    // creating fragments. The cast fails if this route resolves to anything other than a
    // QueryRecordFragment.
    return RouteBuilder("/record/queryRecordDetail").withString("sf", sf).withString("hphm", hphm)
        .withString("condition", condition).navigate(this) as QueryRecordFragment
  }

  companion object
}
