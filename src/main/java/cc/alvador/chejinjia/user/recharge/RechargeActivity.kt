/*
 * Recharge screen that loads recharge options from AccountApi into a list; tapping one marks it
 * selected and opens RechargeDialog for that option's amount and id. On payment success,
 * PayCallback posts RechargeSuccessEvent and opens the success screen for a result, which decides
 * whether this screen also closes with RESULT_OK. Dismissing the dialog clears the selection, and
 * the status view's error button reloads the list.
 */
package cc.alvador.chejinjia.user.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import cc.alvador.chejinjia.common.http.callback.ListCallback
import cc.alvador.chejinjia.common.view.base.MyBaseActivity
import cc.alvador.chejinjia.common.widget.layoutstatus.LayoutStatusView
import cc.alvador.chejinjia.user.R
import cc.alvador.chejinjia.user.api.AccountApi
import cc.alvador.chejinjia.user.event.RechargeSuccessEvent
import cc.alvador.chejinjia.user.model.RechargeOption
import cc.alvador.lib.pay.PayCallback
import cc.alvador.lib.route.RouteBuilder
import cc.alvador.lib.route.RouteParams
import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.EventBus

@Route(path = "/user/recharge")
class RechargeActivity : MyBaseActivity() {
    companion object {
        /**
         * Request code for the success screen; onActivityResult ignores results with any other
         * code.
         */
        const val RC_CHARGE = 1

        /**
         * Result code that RechargeSuccessActivity sets from its close button.
         */
        const val RESULT_FOR_MY_MONEY = 1000
    }

    private val adapter = RechargeAdapter()
    private val presenter = RechargeDialog()

    /**
     * Assigned in initListener and handed to the dialog in selectItem, so it must be set before
     * any item click.
     */
    private lateinit var payCallback: PayCallback

    /**
     * Read from the "tag" route extra; the value "h5" makes any return from the success screen
     * close this one.
     */
    private lateinit var startTag: String

    override fun getLayoutID() = R.layout.activity_recharge

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        startTag = RouteParams(this).getString("tag")
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        // Inflating with the list as parent but not attached gives the footer the list's layout
        // params; the adapter then adds it.
        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.footer_recharge, findViewById(R.id.rvList), false))
    }

    override fun initListener() {
        super.initListener()

        adapter.setOnItemClickListener { _, _, position -> selectItem(position) }

        presenter.setDismissAction { clearSelection() }

        payCallback = object : PayCallback {
            override fun onSuccess() {
                navigateToSuccess()
            }

            override fun onFailure(code: Int, msg: String) {
                showToast("充值失败")
            }
        }

        // Retry reruns initView, which reloads the whole list.
        findViewById<LayoutStatusView>(R.id.layoutStatusView).setOnErrorFunButtonClickListener { initView() }
    }

    override fun initView() {
        super.initView()

        findViewById<LayoutStatusView>(R.id.layoutStatusView).showLoadingLayout()
        AccountApi.buildPayChargeList().bindLifecycle(this).execute(object : ListCallback<RechargeOption>(RechargeOption::class.java) {
            override fun onSuccess(data: List<RechargeOption>) {
                // An empty list is shown as an error, like a failed request, so the retry button
                // is offered.
                if (data.isEmpty()) {
                    findViewById<LayoutStatusView>(R.id.layoutStatusView).showError("获取充值列表错误")
                } else {
                    adapter.setNewData(data)
                    findViewById<LayoutStatusView>(R.id.layoutStatusView).showContent()
                }
            }

            override fun onError2(code: Int, message: String) {
                super.onError2(code, message)
                findViewById<LayoutStatusView>(R.id.layoutStatusView).showError(message)
            }
        })
    }

    private fun selectItem(position: Int) {
        // Clearing every item first keeps exactly one option selected: tapping the second option
        // after the first unmarks the first.
        adapter.data.forEach({ it.isSelected = false })//取消已选中的
        val option = adapter.data[position]//获取当前选中的
        option.isSelected = true
        adapter.notifyDataSetChanged()

        presenter.show(supportFragmentManager, option.money, option.id, payCallback)
    }

    private fun clearSelection() {
        adapter.data.forEach({ it.isSelected = false })
        adapter.notifyDataSetChanged()
    }

    private fun navigateToSuccess() {
        EventBus.getDefault().post(RechargeSuccessEvent())
        RouteBuilder("/user/rechargeSuccess").navigateForResult(this, RC_CHARGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The dialog is dismissed on every activity result, before the request code is checked.
        presenter.dismissSafely()

        if (requestCode != RC_CHARGE) return

        // The success screen's close button returns RESULT_FOR_MY_MONEY; leaving it another way
        // keeps this screen open unless startTag is "h5".
        if (resultCode == RESULT_FOR_MY_MONEY || startTag == "h5") {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
