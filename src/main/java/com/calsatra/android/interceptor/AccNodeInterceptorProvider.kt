package com.calsatra.android.interceptor

import com.calsatra.android.net.interceptor.JsonDataInterceptor
import okhttp3.Interceptor

/**
 * Hands the ad API client the decoder of encrypted "data" fields (requests sent with mixt: data).
 */
object AccNodeInterceptorProvider {
    fun queryAccNode(): Interceptor = JsonDataInterceptor()
}
