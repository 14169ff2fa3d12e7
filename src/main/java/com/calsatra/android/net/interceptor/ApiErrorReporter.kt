/*
 * Declares the contract for reporting a failed API call, with failure codes, message, stack trace,
 * host, timing and connectivity.
 */
package com.calsatra.android.net.interceptor

interface ApiErrorReporter {
    fun reportException(
        failedCode: Int,
        responseCode: Int,
        message: String,
        stackTrace: String,
        host: String,
        api: String,
        duration: Long,
        eventName: String = "vpn_failed_api",
        network_status: String
    )
}
