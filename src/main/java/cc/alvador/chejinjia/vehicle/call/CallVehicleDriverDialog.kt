/*
 * Shows a dialog listing a vehicle's owner and driver contacts and dials the one the user taps.
 * showDriverList replaces the contents of items and shows the dialog. initData then hands items to
 * CallVehicleDriverAdapter, so showDriverList has to be the entry point. A row tap calls that
 * row's phone and dismisses the dialog. Cancel only dismisses it.
 */
package cc.alvador.chejinjia.vehicle.call

import android.os.Bundle
import android.app.Activity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.chejinjia.vehicle.driver.ContactInfo
import cc.alvador.lib.ext.onThrottledClick
import cc.alvador.lib.util.AnimUtils
import cc.alvador.lib.util.PhoneUtils
import cc.alvador.lib.view.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_call_vehicle_driver.*

/**
 * 拨打车辆的车主和司机列表弹窗
 */
class CallVehicleDriverDialog : BaseDialogFragment() {

    //车主和司机列表
    private val items: ArrayList<ContactInfo> = arrayListOf()

    // Renders each ContactInfo with its name and a spaced-out phone number.
    private val driverAdapter = CallVehicleDriverAdapter()

    override fun getLayoutID(): Int = R.layout.dialog_call_vehicle_driver

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        //初始化列表界面
        rvList.layoutManager = LinearLayoutManager(context)
        // The adapter is given the items field itself, whose contents showDriverList set before
        // show.
        driverAdapter.setNewData(items)
        rvList.adapter = driverAdapter
        AnimUtils.pressBounce(dialog.window.decorView)
    }

    override fun initListener() {
        super.initListener()
        // The phone is read from the adapter's data at the tapped position. Context is cast to
        // Activity, so the dialog must be hosted by an Activity.
        driverAdapter.setOnItemClickListener { _, _, position ->
            //拨打所选号码
            PhoneUtils.call(context as Activity, driverAdapter.data[position].phone)
            //关闭弹窗
            dismissSafely()

        }
        tvCancel.onThrottledClick { dismissSafely() }
    }

    /**
     * 显示当前车辆的司机列表信息
     */
    fun showDriverList(list: List<ContactInfo>, fm: FragmentManager) {
        // Clearing first makes a repeated call replace the earlier contacts instead of appending
        // to them.
        items.clear()
        items.addAll(list)
        // items is filled before show so that initData, which runs once the dialog's view
        // exists, sees the new list.
        show(fm)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
