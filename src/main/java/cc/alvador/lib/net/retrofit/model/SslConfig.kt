/*
 * Holds an SSL socket factory and trust manager, which must both be assigned before they are read.
 */
package cc.alvador.lib.net.retrofit.model

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class SslConfig {
    lateinit var sslSocketFactory: SSLSocketFactory
    lateinit var trustManager: X509TrustManager
}
