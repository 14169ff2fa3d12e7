/*
 * OkHttp interceptor that, at the BODY level, logs any exception thrown further down the chain and
 * then rethrows it; at the NONE level it only forwards the request.
 */
package com.calsatra.android.net.interceptor

import com.galtenor.kxqp.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HttpLogInterceptor : Interceptor {

    enum class LogLevel {
        NONE,
        BODY
    }

    @Volatile
    private var logLevel: LogLevel = LogLevel.BODY

    override fun intercept(chain: Interceptor.Chain): Response {
        // The volatile field is read once into a local, so a single call sees one consistent
        // level.
        val logLevel: LogLevel = logLevel
        val request: Request = chain.request()
        if (logLevel == LogLevel.NONE) {
            return chain.proceed(request)
        }

        val startNs: Long = System.nanoTime()

        return try {
            chain.proceed(request)

        } catch (e: Exception) {
            if (LogUtil.isLogging()) {
                LogUtil.log("OkHttpClient2", "<--HTTP FAILED: " + e)
            }
            throw e
        }
    }
}
