/*
 * Returns the system http.agent property, or "okhttp" when it is unset.
 */
package cc.alvador.lib.net.retrofit.model

/**
 * 默认的User-Agent：系统的http.agent
 */
object UserAgent {
    fun getUserAgent(): String = System.getProperty("http.agent") ?: "okhttp"
}
