/*
 * Hosts a search fragment scoped to one group, whose name and id come from route parameters.
 * initState resolves the fragment by creating it on first launch or finding the restored one by
 * tag. initData then sets the title and attaches or shows the fragment.
 */
package cc.alvador.chejinjia.vehicle.group

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.lib.route.RouteParams
import cc.alvador.lib.view.BaseFragment
import kotlinx.android.synthetic.main.activity_vehicle_group_detail.*

@Route(path = "/vehicle/groupDetail")
class VehicleGroupDetailActivity : MyBaseActivity() {
    companion object {
        const val BUILDER_GROUP_NAME = "groupName"
        const val BUILDER_GROUP_ID = "groupId"
    }

    override fun getLayoutID(): Int = R.layout.activity_vehicle_group_detail

    private var groupName = ""
    private var groupId: Int = 0

    private lateinit var searchFragment: BaseFragment

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        RouteParams(this).run {
            groupName = getString(BUILDER_GROUP_NAME)
            groupId = getInt(BUILDER_GROUP_ID)
        }

        // A null bundle means a fresh start. After recreation the fragment manager already holds
        // the fragment under its tag, so it is looked up instead of built again.
        if (null == bundle) {
            searchFragment = VehicleRouter.searchFragment(this, groupName, groupId)
        } else {
            searchFragment = supportFragmentManager.findFragmentByTag("VehicleSearchFragmentInGroup") as BaseFragment
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        titleLayout.setTitle(groupName)

        supportFragmentManager.beginTransaction().let {
            // This tag must match the lookup in initState. The isAdded check keeps a restored
            // fragment from being added twice.
            if (!searchFragment.isAdded) it.add(R.id.flSearch, searchFragment, "VehicleSearchFragmentInGroup")
            it.show(searchFragment).commitAllowingStateLoss()
            searchFragment.userVisibleHint = true
        }
    }
}
