/*
 * Connects the domain strategy SDK's IAppContext to the host app's singletons: a fixed version
 * code, a country lookup, a per-host OkHttp client, a timed reachability ping and two experiment
 * flags. No state is kept between calls. Host matching differs: getOkHttpClient accepts any host
 * containing a known name, while httpPing needs exact equality, so a subdomain gets a client but
 * pings as -1.
 */
package com.quick.sdk.domain.strategy.adapter

import com.galtenor.kxqp.util.ExperimentManager
import com.quick.sdk.domain.strategy.api.IAppContext
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.net.NetworkClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * IAppContext 实现
 * 提供应用上下文相关功能
 */
class AppContextAdapter : IAppContext {

    companion object {
        private const val TAG = "AppContextAdapter"
    }

    override fun getAppVersionCode(): Int = 173

    override fun getCountry(): String? {
        return try {
            DataStore2.getCountry("DomainStrategySDK")
        } catch (e: Exception) {
            null
        }
    }

    override fun getOkHttpClient(host: String, path: String): OkHttpClient? {
        try {
            // Matching is a case-sensitive substring test and path is never read;
            // "x.api.service.example" gets RetrofitManager's client, "API.service.example" gets
            // null.
            return when {
                host.contains("api.service.example", ignoreCase = false) -> {
                    RetrofitManager.httpClient
                }
                host.contains("ad.service.example", ignoreCase = false) -> {
                    NetworkClient.httpClient
                }
                else -> {
                    null
                }
            }
        } catch (e: Exception) {
            return null
        }
    }

    override suspend fun httpPing(host: String, params: String): Long {
        val startTime = System.currentTimeMillis()
        try {
            // 根据不同的服务选择合适的API接口
            val success = when {
                host == "ad.service.example" -> {
                    // AD服务：使用 autoPubCnt 接口测试连接
                    val fullUrl = "https://$host/adService/ad/autoPubCnt$params"
                    val api = NetworkClient.api

                    // blockingFirst() blocks, so it runs on the IO dispatcher rather than the caller's
                    // thread.
                    val response = withContext(Dispatchers.IO) {
                        api.fetchAdByUrl(fullUrl).blockingFirst()
                    }
                    response.code == 1
                }
                host == "api.service.example" -> {
                    // API服务：使用 FeedbackApi.ping 接口测试连接
                    val fullUrl = "https://$host/ping$params"
                    val api = RetrofitManager.apiService

                    val response = api.ping(fullUrl)
                    // Like the AD service, only code 1 counts as success.
                    response.code == 1
                }
                else -> {
                    // Returns from httpPing itself, so unknown hosts get -1 before any request.
                    return -1
                }
            }

            // Started at 1000 and succeeded at 1250 gives 250; a reply whose code is not 1 gives
            // -1, the same as a failure.
            return if (success) {
                val time = System.currentTimeMillis() - startTime
                time
            } else {
                -1
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return -1
        }
    }

    override fun reportFailedApiV2(): Boolean {
       return ExperimentManager.getInstanceHolder()
    }

    override fun useNewEngine(): Boolean? {
        // A failure yields false, never null, though the type allows null.
        return try {
            ExperimentManager.getExperiments()
        } catch (e: Exception) {
            false
        }
    }

    private fun useNewEngineFailure(exception: Exception): String =
        "Failed to check useNewEngine: ${exception.message}"

    private fun okHttpClientFailure(host: String, path: String, exception: Exception): String =
        "Failed to get OkHttpClient for $host$path: ${exception.message}"
}
