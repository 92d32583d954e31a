/*
 * A bottom dialog with three throttled buttons: two pass a source code to the optional listener
 * and then dismiss, while the third only dismisses, so a cancel is never reported to the listener.
 */
package cc.alvador.chejinjia.search.vehiclelicense

import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.search.R
import cc.alvador.lib.ext.onThrottledClick
import kotlinx.android.synthetic.main.dialog_vehicle_license_choose.*

/**
 * 选择行驶证图片来源的弹窗：1 拍照，2 从相册选择
 */
class VehicleLicenseChooseDialog : BottomDialogBase() {

    companion object

    // Read at click time, so it can be set any time before a tap; when it is null, a choice only
    // closes the dialog.
    var listener: ((Int) -> Unit)? = null

    override fun getLayoutID(): Int = R.layout.dialog_vehicle_license_choose

    override fun initListener() {
        super.initListener()

        flTakePhone.onThrottledClick {
            listener?.invoke(1)
            dismissSafely()
        }
        flFromAlbum.onThrottledClick {
            listener?.invoke(2)
            dismissSafely()
        }
        flNegative.onThrottledClick {
            dismissSafely()
        }
    }

}
