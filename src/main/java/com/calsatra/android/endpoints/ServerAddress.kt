package com.calsatra.android.endpoints

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import java.net.InetSocketAddress

/**
 * The one setting that points the app at other servers: the system property "app.server", holding a base
 * address such as "http://127.0.0.1:8080". Each server URL or host that the code names is read through here;
 * with the property set, a server host is replaced by that address and the path is kept, and without it the
 * code's own value stands. Server hosts are the *.example hosts, the 203.0.113.x addresses and the public IP
 * lookup and DNS-over-HTTPS services that the code names; the public DNS resolvers it names go to the UDP port of
 * the setting's port number.
 */
object ServerAddress {
    const val PROPERTY = "app.server"
    private val IP_SERVICES = setOf("ipapi.co", "ipinfo.io", "api.ipapi.is", "api.myip.la", "cloudflare-dns.com")
    private val DNS_SERVERS = setOf("8.8.8.8", "1.1.1.1")

    private fun base() = System.getProperty(PROPERTY)?.toHttpUrlOrNull()

    private fun isServerHost(host: String) =
        host.endsWith(".example") || host.startsWith("203.0.113.") || host in IP_SERVICES

    @JvmStatic
    fun url(original: String): String {
        val base = base() ?: return original
        val url = original.toHttpUrlOrNull() ?: return original
        if (!isServerHost(url.host)) return original
        return url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString()
    }

    @JvmStatic
    fun host(original: String): String {
        val base = base() ?: return original
        return if (isServerHost(original)) base.host else original
    }

    /** A DNS server (an IP literal, port 53), or with the setting the stand-in's UDP port for a public resolver. */
    @JvmStatic
    fun dnsServer(original: String): InetSocketAddress {
        val base = base()
        return if (base != null && original in DNS_SERVERS) InetSocketAddress(base.host, base.port) else InetSocketAddress(original, 53)
    }

    /** For URLs that reach a client from annotations or server data rather than from a named base URL. */
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val target = url(request.url.toString())
        chain.proceed(if (target == request.url.toString()) request else request.newBuilder().url(target).build())
    }
}
