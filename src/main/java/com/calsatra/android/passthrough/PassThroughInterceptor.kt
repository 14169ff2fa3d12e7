/*
 * Forwards every request down the OkHttp chain unchanged; a single lazily created instance is
 * shared through the companion.
 */
package com.calsatra.android.passthrough

import okhttp3.Interceptor
import okhttp3.Response

class PassThroughInterceptor : Interceptor {

    companion object {
        val instance: PassThroughInterceptor by lazy { PassThroughInterceptor() }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request)
    }
}
