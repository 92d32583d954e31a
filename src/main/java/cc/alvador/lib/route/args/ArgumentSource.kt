/*
 * Common read interface for route arguments, with declared defaults of zero, false and an empty
 * string when the caller passes none.
 */
package cc.alvador.lib.route.args

import java.io.Serializable

interface ArgumentSource {
    fun getInt(key: String, default: Int = 0): Int
    fun getLong(key: String, default: Long = 0L): Long

    fun getBoolean(key: String, default: Boolean = false): Boolean
    fun getString(key: String, default: String = ""): String

    fun <T : Serializable?> getSerializable(key: String): T
}
