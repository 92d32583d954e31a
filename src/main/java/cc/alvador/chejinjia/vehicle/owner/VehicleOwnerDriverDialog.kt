/*
 * Bottom dialog with a close button and two add buttons; each add button forwards its click to a
 * callback registered through setOwnerListener or setDriverListener. Clicks are throttled, and the
 * add buttons do not dismiss the dialog themselves, so the callback decides that.
 */
package cc.alvador.chejinjia.vehicle.owner

import android.view.View
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.vehicle.R
import cc.alvador.lib.ext.onThrottledClick
import kotlinx.android.synthetic.main.dialog_choose_add_vehicle_owner_or_driver.*

class VehicleOwnerDriverDialog : BottomDialogBase() {

    override fun getLayoutID(): Int {
        return R.layout.dialog_choose_add_vehicle_owner_or_driver
    }

    override fun initListener() {
        super.initListener()

        ivClose
            .onThrottledClick {
                dismissSafely()
            }
        btnAddVehicleOwner
            .onThrottledClick {
                ownerListener?.invoke(btnAddVehicleOwner)
            }
        btnAddVehicleDriver
            .onThrottledClick {
                driverListener?.invoke(btnAddVehicleDriver)
            }
    }

    // Stays null until setOwnerListener is called, and while it is null a tap on the owner button
    // does nothing.
    private var ownerListener: ((View) -> Unit)? = null

    fun setOwnerListener(listener: (View) -> Unit) {
        ownerListener = listener
    }

    private var driverListener: ((View) -> Unit)? = null

    fun setDriverListener(listener: (View) -> Unit) {
        driverListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
