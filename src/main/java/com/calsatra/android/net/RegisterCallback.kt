/*
 * Fire-and-forget OkHttp callback: failures are ignored, and a successful response body is read
 * fully then discarded, with use closing the response on every path.
 */
package com.calsatra.android.net

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class RegisterCallback :Callback{
    override fun onFailure(call: Call, e: IOException) {
        // 请求失败时不做处理
    }

    override fun onResponse(call: Call, response: Response) {
        response.use { // 使用 use 自动关闭资源
            if (it.isSuccessful) {
                // 读取响应体后直接丢弃
                it.body?.string()
            }
        }
    }
}
