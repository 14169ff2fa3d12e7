/*
 * Holds the ad statistics report URL, initially passed through ServerAddress.url when the object
 * is initialized.
 */
package com.calsatra.android.ads5

import com.calsatra.android.endpoints.ServerAddress

object StatisConfig {

    @JvmField
    var reportUrl: String = ServerAddress.url("https://api.adstats.example/ad/statis/v2")
    private val allowedDomains: List<String> by lazy { emptyList() }
}
