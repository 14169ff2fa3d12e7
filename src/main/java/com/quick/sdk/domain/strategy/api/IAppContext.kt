/*
 * Declares what the strategy code asks of the host app. httpPing is suspending, so it must be
 * called from a coroutine.
 */
package com.quick.sdk.domain.strategy.api

import okhttp3.OkHttpClient

/**
 * 应用上下文接口
 *
 * 提供应用版本号、国家、新引擎开关等功能。
 */
interface IAppContext {
    fun getAppVersionCode(): Int
    fun getCountry(): String?
    fun useNewEngine(): Boolean?
    fun reportFailedApiV2(): Boolean
    fun getOkHttpClient(host: String, path: String): OkHttpClient?
    suspend fun httpPing(host: String, params: String): Long
}
