/*
 * Loads the vehicle groups with their counts into a pull-to-refresh list, or shows an empty or
 * error state. loadGroups is the single loading path: initView, pull-to-refresh, the error retry
 * button and each AddVehicleEvent all call it. The fragment registers with EventBus in initState
 * and unregisters in onDestroyView. Tapping a row opens the group detail route for that group.
 */
package cc.alvador.chejinjia.vehicle.group

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cc.alvador.chejinjia.common.event.vehicle.AddVehicleEvent
import cc.alvador.chejinjia.common.http.callback.ModelCallback
import cc.alvador.chejinjia.common.view.base.MyBaseFragment
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.api.VehicleApi
import cc.alvador.chejinjia.vehicle.driver.ContactGroups
import cc.alvador.chejinjia.vehicle.route.VehicleRouter
import cc.alvador.lib.util.ResourceUtils
import kotlinx.android.synthetic.main.fragment_vehicle_group.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/vehicle/group")
class VehicleGroupFragment : MyBaseFragment() {
    override fun getLayoutID(): Int = R.layout.fragment_vehicle_group

    /**
     * Held as a field, so its data is what loadGroups checks to tell a first load from a reload.
     */
    private val adapter = VehicleGroupAdapter()


    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        // Paired with the unregister in onDestroyView, so events reach this fragment only while it
        // is registered.
        EventBus.getDefault().register(this)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        swipeRefreshLayout.setColorSchemeResources(cc.alvador.chejinjia.common.R.color.green07)

        rvList.layoutManager = LinearLayoutManager(activity)
        rvList.adapter = adapter

        layoutStatusView.hideErrorBackButton()
        layoutStatusView.hideEmptyBackButton()
    }

    override fun initListener() {
        super.initListener()
        layoutStatusView.setOnErrorFunButtonClickListener {
            // Retry shows the loading layout itself, because loadGroups does so only when the list
            // is empty.
            layoutStatusView.showLoadingLayout()
            loadGroups()
        }

        swipeRefreshLayout.setOnRefreshListener {
            loadGroups()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val group = adapter.data[position]
            // Opens the detail route with the tapped group's name and groupId.
            VehicleRouter.groupDetailRoute(group.name, group.groupId).navigate(activity!!)
        }
    }

    override fun initView() {
        super.initView()

        loadGroups()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun loadGroups() {
        // When rows are already shown, a refresh keeps them visible instead of switching to the
        // loading layout.
        if (adapter.data.isEmpty()) layoutStatusView.showLoadingLayout()
        VehicleApi.getVehicleGroupCount().bindLifecycle(this)
                .execute(object : ModelCallback<ContactGroups>(ContactGroups::class.java) {
                    override fun onSuccess2(data: ContactGroups) {
                        data.run {
                            // Only the default group with id 0 means no vehicles yet
                            if (groups.size == 1 && groups.first().groupId == 0) {
                                layoutStatusView.showEmpty(
                                        R.drawable.ic_vehicle_load_empty_vehicle,
                                        ResourceUtils.getString(R.string.vehicle_group_empty_title),
                                        ResourceUtils.getString(R.string.vehicle_group_empty_message).format(linkman)
                                )
                                layoutStatusView.showEmptyLayout()
                            } else {
                                adapter.setNewData(groups)
                                layoutStatusView.showContent()
                            }
                        }
                    }

                    override fun onError2(code: Int, message: String) {
                        super.onError2(code, message)
                        layoutStatusView.showError(message)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Stops the pull-to-refresh spinner once the request finishes.
                        swipeRefreshLayout.isRefreshing = false
                    }
                })
    }

    /**
     * Runs on the main thread, so loadGroups can update the views when a vehicle is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddVehicleEvent(event: AddVehicleEvent) {
        loadGroups()
    }
}
