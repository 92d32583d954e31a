/*
 * Wraps an ARouter Postcard in a fluent builder. The constructor builds the postcard for a path.
 * Each with* call adds an extra or flags to that same postcard and returns the builder, so calls
 * chain. navigate or navigateForResult ends the chain. The optional callback is invoked only from
 * onArrival, so it does not run when the route is not reached.
 */
package cc.alvador.lib.route

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import java.io.Serializable

@Suppress("unused")
class RouteBuilder(path: String) {
    /**
     * Built eagerly from the path when the builder is created, so ARouter must already be
     * initialised through RouteService.init.
     */
    private val postcard: Postcard = ARouter.getInstance().build(path)

    fun withInt(key: String, value: Int): RouteBuilder {
        postcard.withInt(key, value)
        return this
    }

    fun withLong(key: String, value: Long): RouteBuilder {
        postcard.withLong(key, value)
        return this
    }

    fun withBoolean(key: String, value: Boolean): RouteBuilder {
        postcard.withBoolean(key, value)
        return this
    }

    fun withString(key: String, value: String): RouteBuilder {
        postcard.withString(key, value)
        return this
    }

    fun withSerializable(key: String, value: Serializable): RouteBuilder {
        postcard.withSerializable(key, value)
        return this
    }

    fun withFlags(flags: Int): RouteBuilder {
        postcard.withFlags(flags)
        return this
    }

    /**
     * Returns whatever Postcard.navigation returns, whereas navigateForResult returns Unit.
     */
    fun navigate(context: Context, callback: (() -> Unit)? = null) =
            postcard.navigation(context, object : NavCallback() {
                override fun onArrival(postcard: Postcard?) {
                    callback?.invoke()
                }
            })

    /**
     * The callback fires when the target is reached, not when the activity result later comes back
     * under requestCode.
     */
    fun navigateForResult(activity: Activity, requestCode: Int, callback: (() -> Unit)? = null) {
        postcard.navigation(activity, requestCode, object : NavCallback() {
            override fun onArrival(postcard: Postcard?) {
                callback?.invoke()
            }
        })
    }
}
