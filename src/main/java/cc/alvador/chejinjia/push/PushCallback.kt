package cc.alvador.chejinjia.push

/**
 * 推送回调：各厂商的接收器通过 PushRegistry.callbackProxy 回调
 */
interface PushCallback {

    /**
     * 推送通道注册成功
     */
    fun onRegistered(phoneType: String, token: String)

    /**
     * 推送通道注册失败或已注销
     */
    fun onUnregistered(phoneType: String)

    /**
     * 收到通知消息
     */
    fun onMessageArrived(json: String)

    /**
     * 点击了通知消息
     */
    fun onMessageClicked(json: String)

    /**
     * 角标数更新
     */
    fun updateBadge(count: Int)
}
