/*
 * Runs the UDP latency stage and returns exactly one ProbeResult per input ProbeIp, in input
 * order. Each ProbeIp is reduced to an address-and-port IP, probed through
 * LatencyProbeUtil.probeAllIps, and the results are paired back by index.
 */
package com.quick.sdk.domain.strategy.v2.probe

/**
 * 第一阶段：UDP 快速探测，返回与 probeIps 按索引一一对应的 ProbeResult 列表。
 */
internal suspend fun probeUdpContinuation(
    probeIps: List<BestIpProbeManager.ProbeIp>,
    retryCount: Int,
    timeoutMillis: Long
): List<LatencyProbeUtil.ProbeResult> {
    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d("BestIpProbeManager", "probeIpsViaUdp,[第一阶段-UDP探测开始],待探测IP数量:${probeIps.size},retryCount:${retryCount},timeout:${timeoutMillis}ms")
    }

    val probeUtil = LatencyProbeUtil()
    val ips = probeIps.map { probeIp -> IP(probeIp.ip, probeIp.port) }
    val results = probeUtil.probeAllIps(ips, retryCount, timeoutMillis)

    // 将结果按索引映射回 probeIps
    val resultMap = mutableListOf<LatencyProbeUtil.ProbeResult>()
    // If probeAllIps returns fewer entries, say 2 for 3 inputs, the third gets an unreachable
    // default. Its minLatency of Long.MAX_VALUE sorts it last under the ascending order used in
    // confirmHostGroup.
    probeIps.forEachIndexed { index, probeIp ->
        val result = results.getOrNull(index) ?: LatencyProbeUtil.ProbeResult(
            ip = probeIp.ip,
            port = probeIp.port,
            isReachable = false,
            latencies = listOf(),
            avgLatency = 0.0,
            minLatency = Long.MAX_VALUE,
            maxLatency = 0L,
            successRate = 0f
        )
        resultMap.add(result)
    }

    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        // The count and the per-IP loop run only when sensitive logging is on, so normal runs skip
        // this extra pass.
        val successCount = resultMap.count { it.isReachable }
        BestIpProbeManager.logger.d("BestIpProbeManager", "probeIpsViaUdp,[第一阶段-UDP探测完成],成功:${successCount}/${resultMap.size}")
        resultMap.forEachIndexed { index, result ->
            if (result.isReachable) {
                BestIpProbeManager.logger.d("BestIpProbeManager", "probeIpsViaUdp,[UDP成功],ip:${probeIps[index].ip},dnsIntercept=${probeIps[index].dnsIntercept},latency:${result.minLatency}ms")
            }
        }
    }

    return resultMap
}
