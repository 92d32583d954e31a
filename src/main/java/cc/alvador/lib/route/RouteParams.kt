/*
 * Gives activities and fragments one ArgumentSource over their route arguments. The constructor
 * picks IntentArgs for an activity's intent or BundleArgs for a fragment's arguments, and every
 * getter forwards to that chosen delegate.
 */
package cc.alvador.lib.route

import android.app.Activity
import android.support.v4.app.Fragment
import cc.alvador.lib.route.args.ArgumentSource
import java.io.Serializable

class RouteParams : ArgumentSource {
    private val delegate: ArgumentSource

    constructor(activity: Activity): super() { delegate = IntentArgs(activity.intent) }
    /**
     * The fragment must already have arguments set; otherwise the non-null assertion throws during
     * construction.
     */
    constructor(fragment: Fragment): super() { delegate = BundleArgs(fragment.arguments!!) }

    override fun getInt(key: String, default: Int): Int = delegate.getInt(key, default)

    override fun getLong(key: String, default: Long): Long = delegate.getLong(key, default)

    override fun getBoolean(key: String, default: Boolean): Boolean = delegate.getBoolean(key, default)

    override fun getString(key: String, default: String): String = delegate.getString(key, default)

    override fun <T : Serializable?> getSerializable(key: String): T = delegate.getSerializable(key)
}
