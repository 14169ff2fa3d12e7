/*
 * Parses a register log line into a URL and a JSON body and posts it asynchronously on its own
 * client, which PerformanceListener times.
 */
package com.calsatra.android.net

import com.calsatra.android.endpoints.ServerAddress
import com.calsatra.android.net.interceptor.ExceptionInterceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

class RegisterReporter {
    private val client: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
            .addInterceptor(ServerAddress.interceptor)
            .addInterceptor(ExceptionInterceptor)
            .eventListener(PerformanceListener)

        client = builder
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun reportRegister(inputString: String) {
        // 从日志文本中解析出注册地址和请求内容
        val urlAndRequest = inputString.split(" with request:")
        val url = urlAndRequest[0].substringAfter("Start to register to uri:")
        val request = urlAndRequest[1].substringBeforeLast("...")


        val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = RequestBody.create(MEDIA_TYPE_JSON, request)
        val apiRequest = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // enqueue returns at once, and RegisterCallback handles the response on OkHttp's
        // dispatcher threads.
        client.newCall(apiRequest).enqueue(RegisterCallback())
    }

}
