/*
 * Builds the app's OkHttp clients and the Retrofit API proxies made from them, each created lazily
 * on first access. The main client combines a custom DNS resolver that pre-resolves some hosts,
 * application interceptors run in the order added, a hostname verifier that widens certificate
 * matching for configured hosts, and a proxy selector that falls back to a direct connection. The
 * JSON and plain-text Retrofit instances both run on that client and share its connection pool and
 * settings, while the upload API uses the separate CLIENT. Reading apiService first builds
 * gsonRetrofit, which in turn builds httpClient.
 */
package com.calsatra.android.retrofit

import com.calsatra.android.endpoints.ServerAddress
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.Gson
import com.quick.sdk.domain.strategy.interceptor.DomainInterceptorV2
import com.quick.sdk.domain.strategy.v2.dns.CustomDns
import com.calsatra.android.api.FeedbackApi
import com.calsatra.android.api.HtmlPageApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.calsatra.android.dns.DomainInterceptor
import retrofit2.Retrofit
import com.calsatra.android.jsonconverter.GsonConverterFactory
import com.calsatra.android.net.PerformanceListener
import com.calsatra.android.net.UploadApi
import com.calsatra.android.net.interceptor.ExceptionInterceptor
import com.calsatra.android.net.interceptor.GzipResponseInterceptor
import com.calsatra.android.net.interceptor.HttpLogInterceptor
import com.calsatra.android.net.interceptor.JsonDataInterceptor
import com.calsatra.android.net.interceptor.ResultHostInterceptor
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import unnamed.UploadConverterFactory

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

import okhttp3.Call
import okhttp3.Dns
import okhttp3.OkHttpClient

object RetrofitManager {
    val TAG: String = "RetrofitManager"
    /**
     * Built eagerly when the object is first touched. It carries only ServerAddress.interceptor,
     * so uploads skip the main client's DNS, other interceptors, verifier, proxy selector and
     * explicit timeouts.
     */
    private val CLIENT: OkHttpClient = OkHttpClient().newBuilder().addInterceptor(ServerAddress.interceptor).build()
    val uploadApi: UploadApi by lazy { createUploadApi() }
    /**
     * JvmName renames the generated getters so they don't clash on the JVM with the explicit
     * getApiService, getVpnApi and getHttpClient functions below.
     */
    @get:JvmName("apiServiceInstance")
    val apiService: FeedbackApi by lazy { createApiService() }
    @get:JvmName("vpnApiInstance")
    val vpnApi: HtmlPageApi by lazy { createVpnApi() }
    private val gsonRetrofit: Retrofit by lazy { createGsonRetrofit() }
    private val plainRetrofit: Retrofit by lazy { createPlainRetrofit() }
    private val DEFAULT_HOSTNAME_VERIFIER: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    private val TRUSTED_HOSTS: List<String> = listOf("alt-host.example", "main-host.example")
    /**
     * Weak keys let an entry vanish once its Call is unreachable; the same synchronized map
     * instance is passed to ResultHostInterceptor.
     */
    private val callTags: MutableMap<Call, String> = Collections.synchronizedMap(WeakHashMap<Call, String>())
    @get:JvmName("httpClientInstance")
    val httpClient: OkHttpClient by lazy { createHttpClient() }

    // The same instances under the names other callers use.
    fun getApiService(): FeedbackApi = apiService
    fun getVpnApi(): HtmlPageApi = vpnApi
    fun getHttpClient(): OkHttpClient = httpClient

    /** Uses the system proxy, but connects directly when it is unusable. */
    class FallbackProxySelector internal constructor() : ProxySelector() {
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
            // Only logs; nothing is excluded from later selections.
            LogUtil.log(RetrofitManager.TAG, "Proxy connect failed: uri=$uri, address=$sa, exception=$ioe")
        }

        /**
         * Checks only the first proxy the system default selector returns. An empty list passes
         * through unchanged, and an InetSocketAddress port outside 0..65535 yields a single
         * NO_PROXY entry. Any exception thrown during selection, including one from the default
         * selector, does the same.
         */
        override fun select(uri: URI?): List<Proxy> {
            try {
                val defaultProxies: List<Proxy> = ProxySelector.getDefault().select(uri)
                if (defaultProxies.isEmpty()) {
                    return defaultProxies
                }
                val address = defaultProxies[0].address()
                if (address is InetSocketAddress) {
                    val port = address.port
                    if (port < 0 || port > 65535) {
                        LogUtil.log(RetrofitManager.TAG, "Invalid proxy port detected: $port, falling back to direct connection")
                        return listOf(Proxy.NO_PROXY)
                    }
                }
                return defaultProxies
            } catch (e: Exception) {
                LogUtil.log(RetrofitManager.TAG, "Error selecting proxy: ${e.message}, falling back to direct connection")
                return listOf(Proxy.NO_PROXY)
            }
        }
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .hostnameVerifier(HostnameVerifier { hostname, session -> verifyHostname(hostname, session) })
        // Pre-resolution starts as soon as the client is created, before any request, using each
        // name after mapping through ServerAddress.host.
        val dns = CustomDns(Dns.SYSTEM, AppDispatchers.appScope, "acc_dns")
        dns.preResolveDomains(listOf("api.service.example", "alt-host.example", "cloudflare-dns.com").map(ServerAddress::host))
        // OkHttp runs application interceptors in the order added, so ExceptionInterceptor sees
        // each request first and its response last; reordering changes what later interceptors
        // see.
        return builder
            .dns(dns)
            .addInterceptor(ExceptionInterceptor)
            .addInterceptor(DomainInterceptor.instance)
            .addInterceptor(DomainInterceptorV2.INSTANCE)
            .addInterceptor(ServerAddress.interceptor)
            .addInterceptor(JsonDataInterceptor())
            .addInterceptor(GzipResponseInterceptor())
            .addInterceptor(HttpLogInterceptor())
            .addInterceptor(ResultHostInterceptor(callTags))
            .eventListener(PerformanceListener)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .proxySelector(FallbackProxySelector())
            .build()
    }

    /** Hosts configured in DataStore2 are accepted when the certificate matches them or one of the trusted hosts. */
    private fun verifyHostname(hostname: String?, session: SSLSession?): Boolean {
        val companion = DataStore2
        if (hostname != companion.directIp.value && hostname != companion.getDefaultConfigF().value && hostname != companion.getDefaultConfigB().value && !companion.syncedKeys.contains(hostname)) {
            return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session)
        }
        // Example: for a host equal to directIp.value, a certificate issued for main-host.example
        // is accepted. The first verify fails for the host itself, then TRUSTED_HOSTS.any tries
        // each listed name against the same session and stops at the first match.
        return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session) || TRUSTED_HOSTS.any { DEFAULT_HOSTNAME_VERIFIER.verify(it, session) }
    }

    private fun createApiService(): FeedbackApi {
        return gsonRetrofit.create(FeedbackApi::class.java)
    }

    private fun createUploadApi(): UploadApi {
        // The base URL is passed through ServerAddress.url, and the lazy uploadApi ensures this
        // Retrofit is built once.
        return Retrofit.Builder().baseUrl(ServerAddress.url("https://upload-host.example/")).client(CLIENT).addConverterFactory(UploadConverterFactory()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(UploadApi::class.java)
    }

    private fun createPlainRetrofit(): Retrofit {
        // Scalars conversion handles String and primitive bodies; both Retrofit instances use
        // httpClient, so creating either forces the main client to be built.
        return Retrofit.Builder().baseUrl("https://api.service.example/").addConverterFactory(ScalarsConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient).build()
    }

    private fun createGsonRetrofit(): Retrofit {
        // The converter factory comes from the app's own jsonconverter package, not Retrofit's,
        // and gets a default-configured Gson.
        return Retrofit.Builder().baseUrl("https://api.service.example/").addConverterFactory(GsonConverterFactory.create(Gson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient).build()
    }

    private fun createVpnApi(): HtmlPageApi {
        // vpnApi goes through plainRetrofit rather than gsonRetrofit, so its calls get scalar
        // conversion instead of JSON.
        return plainRetrofit.create(HtmlPageApi::class.java)
    }
}
