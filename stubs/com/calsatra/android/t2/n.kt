// Stand-in for the BI analytics SDK's report address set (not served): the SDK's paths under one domain.
package com.calsatra.android.t2

class n private constructor(val domain: String, val sendUris: Array<String>) {
    val registerUri: String get() = "$domain/service/2/device_register/"

    companion object {
        /** The addresses under [domain]; [sendUris] replaces the default event path when given. */
        @JvmStatic
        fun a(domain: String, sendUris: Array<String>?): n = n(domain, sendUris ?: arrayOf("$domain/service/2/app_log"))
    }
}
