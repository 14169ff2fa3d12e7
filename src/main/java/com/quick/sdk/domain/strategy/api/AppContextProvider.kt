/*
 * Holds the process-wide IAppContext. Reads return the registered context, or a fallback with
 * fixed answers until one is set: version code 1, no country, no client and a ping of -1. The
 * backing field is volatile, so a registration made on one thread is visible to readers on other
 * threads.
 */
package com.quick.sdk.domain.strategy.api

import okhttp3.OkHttpClient

/**
 * 全局 IAppContext 提供者
 *
 * 用于注册 IAppContext 实现。
 * 如果未注册，则使用默认的空实现。
 */
object AppContextProvider {
    @Volatile
    private var _appContext: IAppContext? = null

    var appContext: IAppContext
        get() = _appContext ?: DefaultAppContext
        set(value) {
            _appContext = value
        }
}

/**
 * 默认的空实现（未注册时的回退）
 */
private object DefaultAppContext : IAppContext {
    override fun getAppVersionCode(): Int = 1
    override fun getCountry(): String? = null

    override fun useNewEngine(): Boolean? = null

    override fun reportFailedApiV2(): Boolean = false

    override fun getOkHttpClient(host: String, path: String): OkHttpClient? = null

    override suspend fun httpPing(host: String, params: String): Long = -1L
}
