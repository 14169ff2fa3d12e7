/*
 * Keeps the original host name in the Host header when a request is redirected to a raw IPv4
 * address.
 */
package com.calsatra.android.net.interceptor

import android.text.TextUtils
import okhttp3.Request

object HostHeaderUtil {

    /**
     * 判断是否是IP地址
     */
    private fun isIpAddress(input: String): Boolean {
        if (TextUtils.isEmpty(input)) {
            return false
        }
        return Regex("""\d{1,3}(\.\d{1,3}){3}""").matches(input)
    }

    /**
     * 新 host 为 IP 地址时设置 Host 请求头
     */
    fun Request.Builder.setHostHeader(
        newHost: String,
        host: String
    ): Request.Builder = apply {
        if (isIpAddress(newHost)) {
            header("Host", host)
        }
    }
}
