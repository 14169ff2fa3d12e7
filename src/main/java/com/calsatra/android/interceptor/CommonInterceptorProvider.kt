package com.calsatra.android.interceptor

import com.calsatra.android.net.interceptor.HttpLogInterceptor
import okhttp3.Interceptor

/**
 * Hands the ad API client the request logging that the main API client uses too.
 */
class CommonInterceptorProvider private constructor() {
    fun provide(): Interceptor = HttpLogInterceptor()

    companion object {
        val INSTANCE = CommonInterceptorProvider()
    }
}
