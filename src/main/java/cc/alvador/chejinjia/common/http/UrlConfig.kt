/*
 * Resolves the API, web and version-check base addresses once, when the object is first accessed.
 * If the system property named by SERVER_PROPERTY is set, all three are built from it. Otherwise
 * each is picked from four per-environment constants according to EnvironmentMode. The getters
 * only return the stored values, so changing the property or the environment later has no effect
 * in the same process.
 */
package cc.alvador.chejinjia.common.http

import cc.alvador.chejinjia.common.helper.EnvironmentMode

/**
 * 提供接口地址和网页地址的单一访问接口
 */
object UrlConfig {

    /**
     * 网络访问基础地址
     */
    private val apiBaseUrl: String
    /**
     * 网页访问基础地址
     */
    private val webBaseUrl: String
    /**
     * 检测更新的服务器地址
     */
    private val versionUrl: String

    /**
     * 获取网络访问基础地址
     */
    fun getApiBaseUrl(): String {
        return apiBaseUrl
    }

    /**
     * 获取网页访问基础地址
     */
    fun getWebBaseUrl(): String {
        return webBaseUrl
    }

    /**
     * 获取检测更新的服务器地址
     */
    fun getVersionUrl(): String {
        return versionUrl
    }

    /**
     * 根据所依赖的环境模式选择地址
     */
    private fun selectByEnvironment(dev: String, test: String, preview: String, online: String): String {
        // The checks run in the order dev, test, preview, so if more than one mode reports true
        // the earlier one wins; when none does, the online address is used.
        return when {
            EnvironmentMode.isDev() -> dev
            EnvironmentMode.isTest() -> test
            EnvironmentMode.isPreview() -> preview
            else -> online
        }
    }

    /**
     * 指向服务器地址的系统属性
     */
    const val SERVER_PROPERTY = "chejinjia.server"

    /**
     * 网络访问基础地址
     */
    private const val Api_Url_Dev: String = "https://dev.appservice.example/api/v1/"
    private const val Api_Url_Test: String = "https://test.appservice.example/api/v1/"
    private const val Api_Url_Preview: String = "https://preview.appservice.example/api/v1/"
    private const val Api_Url_Online: String = "https://h.appservice.example/api/v1/"

    /**
     * 网页访问基础地址
     */
    private const val Web_Url_Dev: String = "https://dev.appservice.example/m/"
    private const val Web_Url_Test: String = "https://test.appservice.example/m/"
    private const val Web_Url_Preview: String = "https://preview.appservice.example/m/"
    private const val Web_Url_Online: String = "https://h.appservice.example/m/"

    /**
     * 检测版本的地址
     */
    private const val Version_Url_Dev: String = "http://203.0.113.10:8086/version"
    private const val Version_Url_Test: String = "http://203.0.113.10:8086/version"
    private const val Version_Url_Preview: String = "http://203.0.113.10:8086/version"
    private const val Version_Url_Online: String = "http://m.appservice.example:8086/version"

    /**
     * Trailing slashes are stripped from the property value before the suffixes are appended, so a
     * value ending in no, one or two slashes gives the same result. The API base then ends in
     * /api/v1/, the web base in /m/, and the version address in /version with no trailing slash.
     * An unset property yields null, and the Elvis fallback picks by environment.
     */
    init {
        // 设置了服务器地址（系统属性chejinjia.server，如 http://127.0.0.1:8080/）时，三个地址都指向它
        val server = System.getProperty(SERVER_PROPERTY)?.trimEnd('/')
        // 初始化网络访问基础地址
        apiBaseUrl = server?.let { "$it/api/v1/" } ?: selectByEnvironment(Api_Url_Dev, Api_Url_Test, Api_Url_Preview, Api_Url_Online)
        // 初始化网页访问基础地址
        webBaseUrl = server?.let { "$it/m/" } ?: selectByEnvironment(Web_Url_Dev, Web_Url_Test, Web_Url_Preview, Web_Url_Online)
        // 初始化检测更新的服务器地址
        versionUrl = server?.let { "$it/version" } ?: selectByEnvironment(Version_Url_Dev, Version_Url_Test, Version_Url_Preview, Version_Url_Online)
    }
}
