package com.calsatra.android.net

import com.google.gson.Gson
import com.quick.sdk.domain.strategy.interceptor.DomainInterceptorV2
import com.quick.sdk.domain.strategy.v2.dns.CustomDns
import com.calsatra.android.am.c
import com.calsatra.android.converter.ApiConverterFactory
import com.calsatra.android.dm.b
import com.calsatra.android.dns.DomainInterceptor
import com.calsatra.android.er.Retrofit
import com.calsatra.android.fr.h
import com.calsatra.android.interceptor.AccNodeInterceptorProvider
import com.calsatra.android.interceptor.CommonInterceptorProvider
import com.calsatra.android.net.interceptor.ExceptionInterceptor
import com.calsatra.android.passthrough.PassThroughInterceptor
import com.calsatra.android.startup3.AppDispatchers
import okhttp3.Dns
import okhttp3.OkHttpClient

object NetworkClient {

    val gson = Gson()

    /**
     * Application interceptors run in the order added, so ExceptionInterceptor wraps all the
     * others. This client has no PerformanceListener.
     */
    val httpClient: OkHttpClient = OkHttpClient().newBuilder()
            .addInterceptor(ExceptionInterceptor)
            .addInterceptor(CommonInterceptorProvider.INSTANCE.provide())
            .addInterceptor(PassThroughInterceptor.ACCESSOR.create())
            .addInterceptor(DomainInterceptor.newInstance())
            .addInterceptor(DomainInterceptorV2.INSTANCE)
            .addInterceptor(AccNodeInterceptorProvider.queryAccNode())
            .dns(CustomDns(Dns.SYSTEM, AppDispatchers.IO, "kxqp_dns"))
            .build()

    /**
     * Built on the first access. Kotlin's default lazy is synchronized, so only one instance is
     * made.
     */
    @JvmStatic
    val api: AdApi by lazy { createApi() }

    @JvmStatic
    fun <T> createSubscriber(
            onNext: c<in T>,
            onError: c<in Throwable>
    ): b<T> {
        return b(onNext, onError, com.calsatra.android.cm.a.c, com.calsatra.android.cm.a.a())
    }

    // 日志输出在此版本中不做任何处理
    @JvmStatic
    fun logMessage(msg: () -> String) {
    }

    private fun createApi(): AdApi {
        return Retrofit.Builder()
                .baseUrl("https://api.backend.example/")
                .client(httpClient)
                .addConverterFactory(ApiConverterFactory)
                .addCallAdapterFactory(h.d())
                .build()
                .create(AdApi::class.java)
    }
}
