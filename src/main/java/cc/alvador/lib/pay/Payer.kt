package cc.alvador.lib.pay

import android.app.Activity

/**
 * 支付接口
 * @param T 泛型
 */
interface Payer<in T> {

    /**
     * 发起支付
     * @param entity
     * * - T
     * @param activity
     * * - Activity
     * @param callback
     * * - 回调
     */
    fun pay(entity: T, activity: Activity, callback: PayCallback)
}
