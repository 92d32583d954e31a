/*
 * Hosts two child fragments, a search list and a group view, in flVehicle, and switches between
 * them with the rgTab radio group. initState fills the fragment and title lists and only then
 * builds the FragmentSwitcher over them. initData checks rbAll and shows index 0, and the listener
 * maps rbAll to index 0 and any other button to 1.
 */
package cc.alvador.chejinjia.vehicle

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.RadioButton
import android.widget.RadioGroup
import cc.alvador.chejinjia.common.view.base.MyBaseFragment
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.chejinjia.vehicle.search.VehicleSearchFragment
import cc.alvador.lib.view.BaseFragment
import cc.alvador.lib.view.FragmentSwitcher

@Route(path = "/vehicle/vehicle")
class VehicleFragment : MyBaseFragment() {

    companion object

    private lateinit var searchFragment: BaseFragment
    private lateinit var groupFragment: BaseFragment

    private lateinit var fragmentChangeManager: FragmentSwitcher

    /**
     * Order matters: index 0 is the search fragment and index 1 the group fragment, matching the
     * indices selected below.
     */
    private val fragments = ArrayList<BaseFragment>(2)
    private val tabTitles = ArrayList<String>(2)

    override fun getLayoutID(): Int = R.layout.fragment_vehicle

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)

        // Must run before the FragmentSwitcher is built, since it fills the lists the switcher is
        // given.
        initFragments(savedInstanceState)
        fragmentChangeManager = FragmentSwitcher(
                childFragmentManager,
                R.id.flVehicle,
                fragments as ArrayList<Fragment>,
                tabTitles)

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        view!!.findViewById<RadioButton>(R.id.rbAll).isChecked = true

        fragmentChangeManager.selectFragment(0)
    }

    override fun initListener() {
        super.initListener()

        view!!.findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->

            if (checkedId == R.id.rbAll) {
                fragmentChangeManager.selectFragment(0)
            } else {
                fragmentChangeManager.selectFragment(1)
            }

        }
    }

    /**
     * 搜索
     */
    fun search() {
        (searchFragment as VehicleSearchFragment).selectAddedTimeFilter()
    }

    private fun initFragments(savedInstanceState: Bundle?) {
        // A fresh start creates both children through VehicleRouter. After recreation, the
        // existing children are looked up by tag, and a missing tag makes the non-null cast throw.
        if (savedInstanceState == null) {
            searchFragment = VehicleRouter.searchFragment(
                    activity!!,
                    "",
                    0)
            groupFragment = VehicleRouter.groupFragment(activity!!)

        } else {
            searchFragment = childFragmentManager.findFragmentByTag("search") as BaseFragment
            groupFragment = childFragmentManager.findFragmentByTag("group") as BaseFragment
        }

        fragments.apply {
            // Clearing first keeps a repeated call from adding the fragments twice.
            clear()
            add(searchFragment)
            add(groupFragment)
        }

        tabTitles.apply {
            clear()
            // These titles are the same strings used as lookup tags on restore.
            add("search")
            add("group")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
