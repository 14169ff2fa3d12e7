package com.calsatra.android.ads5

object StatisConfig {

    /**
     * Declared as var, so callers can replace the endpoint at runtime.
     */
    var reportUrl: String = "https://api.adstats.example/ad/statis/v2"
    private val allowedDomains: List<String> by lazy { emptyList() }
}
