/*
 * Records the host of each Call's request, as it reaches this interceptor, into a map owned by the
 * caller, whether the response succeeds, fails or throws.
 */
package com.calsatra.android.net.interceptor

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 存储Call和最终请求的host的对应关系
 */

class ResultHostInterceptor(val resultHostMap: MutableMap<Call, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val call: Call = chain.call()
        val origHost = chain.request().url.host
        try {
            val response = chain.proceed(chain.request())
            if (!response.isSuccessful) {
                resultHostMap[call] = origHost
                return response
            }
            resultHostMap[call] = origHost
            return response
        } catch (e: Exception) {
            // Written before rethrowing, so calls that throw also get an entry.
            resultHostMap[call] = origHost
            throw e
        }
    }
}
