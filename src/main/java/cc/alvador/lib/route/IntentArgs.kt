/*
 * Reads typed route arguments from an activity's Intent extras by forwarding each ArgumentSource
 * call to the matching extra getter.
 */
package cc.alvador.lib.route

import android.content.Intent
import cc.alvador.lib.route.args.ArgumentSource
import java.io.Serializable

class IntentArgs(private val intent: Intent): ArgumentSource {
    override fun getInt(key: String, default: Int): Int = intent.getIntExtra(key, default)

    override fun getLong(key: String, default: Long): Long = intent.getLongExtra(key, default)

    override fun getBoolean(key: String, default: Boolean): Boolean = intent.getBooleanExtra(key, default)

    /**
     * getStringExtra takes no default and returns null when the key is absent, so the elvis
     * operator supplies the caller's default instead.
     */
    override fun getString(key: String, default: String): String = intent.getStringExtra(key) ?: default

    @Suppress("UNCHECKED_CAST")
    override fun <T : Serializable?> getSerializable(key: String): T = intent.getSerializableExtra(key) as T
}
