/*
 * Holds one shared OkHttp client and the AdApi instance that is built from it on first use.
 * Requests through the api pass the seven interceptors in the order they were added, then resolve
 * hosts through CustomDns. createSubscriber lets Java callers subscribe to those Observables with
 * only a next handler and an error handler.
 */
package com.calsatra.android.net

import com.calsatra.android.endpoints.ServerAddress
import com.google.gson.Gson
import com.quick.sdk.domain.strategy.interceptor.DomainInterceptorV2
import com.quick.sdk.domain.strategy.v2.dns.CustomDns
import com.calsatra.android.converter.ApiConverterFactory
import com.calsatra.android.dns.DomainInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.calsatra.android.interceptor.AccNodeInterceptorProvider
import com.calsatra.android.interceptor.CommonInterceptorProvider
import com.calsatra.android.net.interceptor.ExceptionInterceptor
import com.calsatra.android.passthrough.PassThroughInterceptor
import com.calsatra.android.startup3.AppDispatchers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import okhttp3.Dns
import okhttp3.OkHttpClient

object NetworkClient {

    val gson = Gson()

    /**
     * Interceptors run in the order added, so ExceptionInterceptor sees every request first and
     * every response last, wrapping all the others.
     */
    val httpClient: OkHttpClient = OkHttpClient().newBuilder()
            .addInterceptor(ExceptionInterceptor)
            .addInterceptor(CommonInterceptorProvider.INSTANCE.provide())
            .addInterceptor(PassThroughInterceptor.instance)
            .addInterceptor(DomainInterceptor.instance)
            .addInterceptor(DomainInterceptorV2.INSTANCE)
            .addInterceptor(ServerAddress.interceptor)
            .addInterceptor(AccNodeInterceptorProvider.queryAccNode())
            .dns(CustomDns(Dns.SYSTEM, AppDispatchers.appScope, "kxqp_dns"))
            .build()

    @JvmStatic
    val api: AdApi by lazy { createApi() }

    @JvmStatic
    fun <T> createSubscriber(
            onNext: Consumer<in T>,
            onError: Consumer<in Throwable>
    ): LambdaObserver<T> {
        // Completion does nothing and the subscription is accepted as is; only onNext and onError
        // carry behavior.
        return LambdaObserver(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    // 日志输出在此版本中不做任何处理
    @JvmStatic
    fun logMessage(msg: () -> String) {
    }

    private fun createApi(): AdApi {
        // fetchAdCount's absolute address overrides this base URL, while a relative @Url passed to
        // fetchAdByUrl resolves against it.
        return Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .client(httpClient)
                .addConverterFactory(ApiConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AdApi::class.java)
    }
}
