/*
 * Builds SSL socket factory and trust manager pairs for the HTTP client. One pair trusts only the
 * certificates read from a stream, and another trusts the system store; Defaults also supplies the
 * platform's default hostname verifier.
 */
package cc.alvador.lib.net.retrofit

import cc.alvador.lib.net.retrofit.model.SslConfig
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 描述：网络请求的默认SSL配置
 */
object NetDefaults {

    /**
     * 只信任给定证书的SSL配置
     *
     * @param certificate X.509证书（PEM或DER）
     */
    fun sslParams(certificate: InputStream): SslConfig {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream creates an empty key store, so only the certificates added
        // below are trusted.
        keyStore.load(null, null)
        // use closes the certificate stream even when parsing throws.
        certificate.use {
            // Every certificate in the stream is added, under the aliases cert0, cert1 and so on;
            // a PEM bundle of two gives two entries.
            CertificateFactory.getInstance("X.509").generateCertificates(it).forEachIndexed { i, cert ->
                keyStore.setCertificateEntry("cert$i", cert)
            }
        }
        return sslConfig(keyStore)
    }

    private fun sslConfig(keyStore: KeyStore?): SslConfig {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing null initializes the factory from the platform's default trust store, which is
        // how defaultSslConfig trusts the system certificates.
        factory.init(keyStore)
        // The first X509 trust manager is used for both the SSL context and the returned config;
        // first throws if the factory offers none.
        val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val context = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is sent, and a null SecureRandom lets the
        // platform choose one.
        context.init(null, arrayOf(trustManager), null)
        return SslConfig().apply {
            sslSocketFactory = context.socketFactory
            this.trustManager = trustManager
        }
    }

    object Defaults {
        /**
         * 系统信任的证书
         */
        fun defaultSslConfig(): SslConfig = sslConfig(null)

        fun defaultHostnameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    }
}
