/*
 * Builds a probe query for one IP and runs an HTTP ping against the IP's host through the app
 * context. It logs the outcome when sensitive logging is on and returns the latency unchanged.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager.ProbeIp

/**
 * 对单个IP发起HTTP探测，返回延迟(ms)，小于0表示失败。
 */
internal suspend fun confirmIpHttpCoroutine(probeIp: ProbeIp): Long {
    // __target_ip is added only for a non-blank IP whose dnsIntercept is exactly true, so null
    // counts as false. __target_host prefers back_domain over host. Example: ip X, dnsIntercept
    // true, back_domain null and host h give ?__probe=true&__target_ip=X&__target_host=h.
    val probePath =
        "?__probe=true" +
                (if (!probeIp.ip.isNullOrBlank() && probeIp.dnsIntercept == true) "&__target_ip=${probeIp.ip}" else "") +
                "&__target_host=${probeIp.back_domain ?: probeIp.host}"

    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d(
            "BestIpProbeManager",
            "ip=${probeIp.ip},dnsIntercept,${probeIp.dnsIntercept},confirmIpViaHttp,[发起HTTP探测],url:$probePath"
        )
    }


    val httpPing =
        AppContextProvider.appContext.httpPing(probeIp.host, probePath)
    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        // Zero is logged as success because only values below zero count as failure.
        if (httpPing >= 0) {
            BestIpProbeManager.logger.d(
                "BestIpProbeManager",
                "confirmIpViaHttp,[HTTP探测成功],host:${probeIp.host},ip:${probeIp.ip},latency:${httpPing}ms"
            )
        } else {
            BestIpProbeManager.logger.d(
                "BestIpProbeManager",
                "confirmIpViaHttp,[HTTP探测失败],host:${probeIp.host},ip:${probeIp.ip}"
            )
        }
    }


    return httpPing
}
