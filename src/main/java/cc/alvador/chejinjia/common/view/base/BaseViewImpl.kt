/*
 * Concrete BaseView used by the activity and fragment bases. Toasts go through ToastUtils. A
 * single LoadingDialog, registered under TAG_LOADING_DIALOG in the given FragmentManager, shows
 * and hides loading. The dialog is chosen once, in the constructor, and after recreation the
 * instance restored by the manager is reused.
 */
package cc.alvador.chejinjia.common.view.base

import android.arch.lifecycle.LifecycleOwner
import android.os.Bundle
import android.support.v4.app.FragmentManager
import cc.alvador.chejinjia.common.view.dialog.LoadingDialog
import cc.alvador.lib.util.ToastUtils

class BaseViewImpl(
        private val bundle: Bundle?,
        private val fragmentManager: FragmentManager,
        private val lifecycleOwner: LifecycleOwner) : BaseView {

    companion object {
        const val TAG_LOADING_DIALOG = "LoadingDialog"
    }

    /**
     * This is assigned in the init block, so it is set before any method can read it.
     */
    private lateinit var loadingDialog: LoadingDialog

    init {
        initLoadingDialog()
    }

    override fun showToast(msg: String) = ToastUtils.showShortToast(msg)

    override fun showToastRes(id: Int) = ToastUtils.showShortToastRes(id)

    /**
     * This is not part of BaseView, and the base classes hold a BaseView reference, so they cannot
     * reach it.
     */
    fun showLongToast(msg: String) = ToastUtils.showLongToast(msg)

    /**
     * Both show overloads use the same tag, so the lookup after recreation finds this dialog.
     */
    override fun showLoading(msg: String) = loadingDialog.showDialog(fragmentManager, TAG_LOADING_DIALOG, msg)

    override fun showLoadingRes(id: Int) = loadingDialog.showDialog(fragmentManager, TAG_LOADING_DIALOG, id)

    override fun hideLoading() = loadingDialog.dismissSafely()

    override fun getLifecycleOwner() = lifecycleOwner

    private fun initLoadingDialog() {
        // After recreation, reuse the dialog restored by the fragment manager
        loadingDialog = if (bundle != null) {
            // A non-null bundle means state was restored, so the fragment manager may already hold
            // the dialog.
            val restored = fragmentManager.findFragmentByTag(TAG_LOADING_DIALOG)
            // If a restored state has no fragment under the tag, a fresh dialog is created
            // instead.
            if (restored == null) {
                LoadingDialog()
            } else {
                // This throws ClassCastException if some other fragment type was registered under
                // the same tag.
                restored as LoadingDialog
            }
        } else {
            LoadingDialog()
        }
    }
}
