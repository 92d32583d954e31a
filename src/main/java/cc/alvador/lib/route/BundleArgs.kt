/*
 * Reads typed route arguments from a Bundle, such as a fragment's arguments, by forwarding each
 * ArgumentSource call to the matching Bundle getter along with the caller's default.
 */
package cc.alvador.lib.route

import android.os.Bundle
import cc.alvador.lib.route.args.ArgumentSource
import java.io.Serializable

class BundleArgs(private val bundle: Bundle): ArgumentSource {
    override fun getInt(key: String, default: Int): Int = bundle.getInt(key, default)

    override fun getLong(key: String, default: Long): Long = bundle.getLong(key, default)

    override fun getBoolean(key: String, default: Boolean): Boolean = bundle.getBoolean(key, default)

    override fun getString(key: String, default: String): String = bundle.getString(key, default)

    /**
     * The cast to T is unchecked, so asking for the wrong type fails with ClassCastException where
     * the caller uses the value, not here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Serializable?> getSerializable(key: String): T = bundle.getSerializable(key) as T
}
