package cc.alvador.chejinjia.product.provider

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import cc.alvador.chejinjia.common.view.dialog.BottomDialogBase
import cc.alvador.chejinjia.product.R
import cc.alvador.lib.ext.onThrottledClick
import kotlinx.android.synthetic.main.dialog_query_pay_confirm.*

class QueryPayConfirmDialog : BottomDialogBase() {

    private var confirmListener: View.OnClickListener? = null
    private var title: String = ""
    private var desc: String = ""

    override fun getLayoutID() = R.layout.dialog_query_pay_confirm

    // Reads title and desc set by show. These are plain fields and are not restored from the
    // Bundle.
    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        tvTitle.text = title
        tvDesc.text = desc
    }

    override fun initListener() {
        super.initListener()
        btnQuery.onThrottledClick {
            // 点击查询按钮
            confirmListener?.onClick(it)
            dismissSafely()
        }
        btnCancle.onThrottledClick {
            // 点击取消按钮
            dismissSafely()
        }
    }

    fun setConfirmListener(listener: View.OnClickListener) {
        this.confirmListener = listener
    }

    /**
     * 显示dialog
     */
    fun show(fragmentManager: FragmentManager, title: String, desc: String) {
        // Stored before show because initState reads them once the view is created.
        this.title = title
        this.desc = desc
        this.show(fragmentManager)
    }

}
