/*
 * Builds one OkHttpClient and one Retrofit instance from Builder settings, and exposes the
 * HttpMethod service created from them along with shared header and parameter maps. Retrofit's
 * call factory sends every request through createCall. createCall reads up to three per-request
 * timeout headers, strips them, and either uses the shared client or derives one with those
 * timeouts replaced. Builder supplies 10-second defaults and rejects timeouts that are not
 * positive. HttpLogger formats OkHttp's log lines when the level is not NONE.
 */
package cc.alvador.lib.net.retrofit

import android.support.v4.util.ArrayMap
import cc.alvador.lib.net.retrofit.model.HttpMethod
import cc.alvador.lib.net.retrofit.model.SslConfig
import cc.alvador.lib.util.AppUtil
import cc.alvador.lib.util.LogUtils
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitConfig internal constructor(baseUrl: String,
                                          interceptors: List<Interceptor>,
                                          networkInterceptors: List<Interceptor>,
                                          connectTimeout: Long,
                                          readTimeout: Long,
                                          writeTimeout: Long,
                                          retryOnConnectionFailure: Boolean,
                                          cookieEnabled: Boolean,
                                          cacheEnabled: Boolean,
                                          logLevel: HttpLoggingInterceptor.Level,
                                          headers: ArrayMap<String, String>,
                                          params: ArrayMap<String, String>,
                                          sslParam: SslConfig,
                                          hostnameVerifier: HostnameVerifier) {

    /**
     * 连接超时时间
     */
    private val connectTimeout: Long
    /**
     * 读取超时时间
     */
    private val readTimeout: Long

    /**
     * 写入超时时间
     */
    private val writeTimeout: Long

    /**
     * These are the very map instances the Builder created, not copies, and nothing in this class
     * reads them.
     */
    val commonHeaders: ArrayMap<String, String>
    val commonParams: ArrayMap<String, String>

    /**
     * The shared client is built once in init. createCall derives per-request variants from it
     * with newBuilder(), which in OkHttp reuses this client's connection pool and dispatcher.
     */
    private val okHttpClient: OkHttpClient

    private val retrofit: Retrofit

    val httpMethod: HttpMethod

    init {

        this.connectTimeout = connectTimeout
        this.readTimeout = readTimeout
        this.writeTimeout = writeTimeout
        this.commonHeaders = headers
        this.commonParams = params

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(this.connectTimeout, TimeUnit.MILLISECONDS)
        builder.readTimeout(this.readTimeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS)
        builder.retryOnConnectionFailure(retryOnConnectionFailure)

        // Application interceptors run once per call in the order added, ahead of the logging
        // interceptor, which is appended after them.
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }

        // Network interceptors run per network exchange and are skipped for responses served from
        // the cache.
        for (interceptor in networkInterceptors) {
            builder.addNetworkInterceptor(interceptor)
        }


        // Cookies persist in SharedPreferences through AppUtil.context, so that context must be
        // available before build() runs.
        if (cookieEnabled) {
            builder.cookieJar(PersistentCookieJar(SetCookieCache(),
                    SharedPrefsCookiePersistor(AppUtil.context)))
        }


        if (cacheEnabled) {
            // The cache lives in the okhttp folder under cacheDir, capped at 10 * 1024 * 1024 =
            // 10,485,760 bytes; the product fits in an Int before toLong().
            builder.cache(Cache(File(AppUtil.context.cacheDir, "okhttp"), (10 * 1024 * 1024).toLong()))
        }

        if (logLevel != HttpLoggingInterceptor.Level.NONE) {
            val loggingInterceptor = HttpLoggingInterceptor(HttpLogger)
            loggingInterceptor.level = logLevel
            builder.addInterceptor(loggingInterceptor)
        }

        builder.sslSocketFactory(sslParam.sslSocketFactory, sslParam.trustManager)

        builder.hostnameVerifier(hostnameVerifier)

        okHttpClient = builder.build()
        // Without this factory Retrofit would call okHttpClient directly, so the timeout headers
        // would reach the server and never be applied.
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callFactory(object : Call.Factory {
                    override fun newCall(request: Request): Call {
                        return createCall(request)
                    }
                })

        retrofit = retrofitBuilder.build()
        this.httpMethod = retrofit.create(HttpMethod::class.java)
    }

    /**
     * Each timeout header that is present is parsed with toLong(), so a non-numeric value throws
     * NumberFormatException. The header is then removed from the copy made by
     * request.newBuilder(). A value equal to the shared timeout resets to 0, meaning no override.
     * Example with 10000 ms defaults: a connect header of 10000 becomes 0, a read header of 30000
     * stays 30000, and a missing write header leaves 0. The sum is 30000, so the derived client
     * uses connect 10000, read 30000 and write 10000.
     */
    private fun createCall(request: Request): Call {
        val builder = request.newBuilder()

        var connectTimeout: Long = 0
        request.header("singleRequestConnectTimeOut")?.apply {
            connectTimeout = this.toLong()
            if (connectTimeout == this@RetrofitConfig.connectTimeout) {
                connectTimeout = 0
            }
            builder.removeHeader("singleRequestConnectTimeOut")
        }

        var readTimeout: Long = 0
        request.header("singleRequestReadTimeOut")?.apply {
            readTimeout = this.toLong()
            if (readTimeout == this@RetrofitConfig.readTimeout) {
                readTimeout = 0
            }
            builder.removeHeader("singleRequestReadTimeOut")
        }

        var writeTimeout: Long = 0
        request.header("singleRequestWriteTimeOut")?.apply {
            writeTimeout = this.toLong()
            if (writeTimeout == this@RetrofitConfig.writeTimeout) {
                writeTimeout = 0
            }
            builder.removeHeader("singleRequestWriteTimeOut")
        }

        // If all three headers are absent or equal the shared values, the sum is 0 and the shared
        // client is used. A positive sum means at least one override is set.
        return if (0 < (connectTimeout + readTimeout + writeTimeout)) {
            val okHttpClient = this.okHttpClient.newBuilder()
                    .connectTimeout(if (connectTimeout == 0L) this.connectTimeout else connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(if (readTimeout == 0L) this.readTimeout else readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(if (writeTimeout == 0L) this.writeTimeout else writeTimeout, TimeUnit.MILLISECONDS).build()

            okHttpClient.newCall(builder.build())
        } else {
            // No override applies, so the shared client takes the request without the timeout headers.
            okHttpClient.newCall(builder.build())
        }
    }

    /**
     * build() may be called more than once, and each call yields a config with its own client and
     * Retrofit instance.
     */
    class Builder {

        private var url = ""
        private val interceptors = ArrayList<Interceptor>()
        private val networkInterceptors = ArrayList<Interceptor>()

        /**
         * These are milliseconds, so each default is 10 seconds.
         */
        private var connectTimeout: Long = 10000L
        private var readTimeout: Long = 10000L
        private var writeTimeout: Long = 10000L
        private var retryOnConnectionFailure = false
        private var cookieEnabled = false
        private var cacheEnabled = false
        private var logLevel = HttpLoggingInterceptor.Level.NONE
        private val headers: ArrayMap<String, String>
        private val params: ArrayMap<String, String>
        private var sslParam: SslConfig = NetDefaults.Defaults.defaultSslConfig()
        private var hostnameVerifier: HostnameVerifier = NetDefaults.Defaults.defaultHostnameVerifier()

        init {
            headers = ArrayMap()
            params = ArrayMap()
        }

        /**
         * Used as Retrofit's base URL, which must parse as an HTTP or HTTPS URL and end with '/',
         * or build() throws.
         */
        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            interceptors.add(interceptor)
            return this
        }

        fun addNetworkInterceptor(interceptor: Interceptor): Builder {
            networkInterceptors.add(interceptor)
            return this
        }

        /**
         * A zero or negative value throws IllegalArgumentException and leaves the previous timeout
         * in place; the read and write setters follow the same rule.
         */
        fun setConnectTimeout(connectTimeout: Long): Builder {
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout
            } else {
                throw IllegalArgumentException("connect timeout must Greater than 0")
            }
            return this
        }

        fun setReadTimeout(readTimeout: Long): Builder {
            if (readTimeout > 0) {
                this.readTimeout = readTimeout
            } else {
                throw IllegalArgumentException("read timeout must Greater than 0")
            }
            return this
        }

        fun setWriteTimeout(writeTimeout: Long): Builder {
            if (writeTimeout > 0) {
                this.writeTimeout = writeTimeout
            } else {
                throw IllegalArgumentException("write timeout must Greater than 0")
            }
            return this
        }

        fun setSslParam(sslParam: SslConfig): Builder {
            this.sslParam = sslParam
            return this
        }

        /**
         * init copies the interceptors into the OkHttp builder, so interceptors added to this
         * Builder after build() do not change that config.
         */
        fun build(): RetrofitConfig {
            return RetrofitConfig(url, interceptors, networkInterceptors, connectTimeout, readTimeout, writeTimeout, retryOnConnectionFailure, cookieEnabled, cacheEnabled, logLevel, headers, params, sslParam, hostnameVerifier)
        }
    }

    /**
     * 重写自定义请求日志打印
     */
    private object HttpLogger : HttpLoggingInterceptor.Logger {
        /**
         * Empty lines are dropped. A line containing both '{' and '}' goes to LogUtils.printJson,
         * and other lines go to verbose. Any line over 10000 characters is cut to its first 10000
         * and sent to verbose, so a 12,000-character JSON body logs 10,000 characters without
         * printJson.
         */
        override fun log(message: String) {
            if (message.isEmpty()) {
                return
            }
            if (message.contains("{") && message.contains("}")) {
                if (message.length > 10000) {
                    LogUtils.verbose(message.substring(0, 10000), false)
                } else {
                    LogUtils.printJson(message, false)
                }
            } else {
                if (message.length > 10000) {
                    LogUtils.verbose(message.substring(0, 10000), false)
                } else {
                    LogUtils.verbose(message, false)
                }
            }
        }
    }

}
