/*
 * Second probe stage. Each IP is paired by index with its UDP result, and only the reachable pairs
 * are kept and grouped by host. One confirmation per host then runs concurrently on the IO
 * dispatcher as children of the receiver scope, and each host yields at most one confirmed IP and
 * latency. The output keeps the order and length of probeIps. probeIps and udpResults must be
 * index-aligned, and udpResults needs at least as many entries as probeIps or the indexing throws.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager.ProbeIp
import com.quick.sdk.domain.strategy.v2.probe.LatencyProbeUtil.ProbeResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 第二阶段：对UDP成功的IP按host分组做HTTP确认
 * 各host组并行执行HTTP探测
 */
internal suspend fun CoroutineScope.confirmTopIpsHttpCoroutine(
    probeIps: List<ProbeIp>,
    udpResults: List<ProbeResult>
): List<ProbeResult> {
    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d("BestIpProbeManager", "confirmTopIpsViaHttp,[第二阶段-HTTP确认开始]")
    }

    // 过滤UDP成功的IP
    val udpSuccessIps = probeIps.mapIndexed { index, ip ->
        Pair(ip, udpResults[index])
    }.filter { it.second.isReachable }

    // 按host分组
    val hostGroups = udpSuccessIps.groupBy { it.first.host }

    // When no IP passed UDP, the original UDP results are returned without rebuilding them, so
    // their latency fields stay as measured.
    if (hostGroups.isEmpty()) {
        if (BestIpProbeManager.logger.isSensitiveLogOn()) {
            BestIpProbeManager.logger.d("BestIpProbeManager", "confirmTopIpsViaHttp,[无UDP成功的IP],跳过HTTP确认")
        }
        return udpResults
    }

    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d(
            "BestIpProbeManager",
            "confirmTopIpsViaHttp,[按host分组],groups:${hostGroups.keys.joinToString()}"
        )
        hostGroups.forEach { (host, ips) ->
            BestIpProbeManager.logger.d(
                "BestIpProbeManager",
                "confirmTopIpsViaHttp,[分组详情],host:$host,udpSuccessCount:${ips.size}"
            )
        }
    }

    // 对各host组并行执行HTTP探测
    val httpTasks = hostGroups.map { (host, ipsInGroup) ->
        val completionDeferred = async(Dispatchers.IO) {
            confirmHostGroupHttpCoroutine(host, ipsInGroup)
        }
        completionDeferred
    }
    // awaitAll suspends until every group finishes and rethrows if any group fails. toMap then
    // gives a lookup by the returned host key; on a duplicate key, the later pair wins.
    val httpResults = httpTasks.awaitAll().toMap()

    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d(
            "BestIpProbeManager",
            "confirmTopIpsViaHttp,[各组确认结果],confirmedHosts:${httpResults.keys.joinToString()}"
        )
        httpResults.forEach { (host, result) ->
            if (result != null) {
                BestIpProbeManager.logger.d(
                    "BestIpProbeManager",
                    "confirmTopIpsViaHttp,[组确认成功],host:$host,ip:${result.first},latency:${result.second}ms"
                )
            } else {
                BestIpProbeManager.logger.d(
                    "BestIpProbeManager",
                    "confirmTopIpsViaHttp,[组确认失败],host:$host"
                )
            }
        }
    }

    // 最终结果：目标host下的IP标记为可达，其他所有IP都标记为不可达（排除）
    val finalResults = probeIps.mapIndexed { index, ip ->
        val udpResult = udpResults[index]
        // This is null both for a host with no UDP-successful IP, which is absent from the map,
        // and for a host whose group returned null. Matching is by IP string, so two probeIps
        // entries with the same host and IP both become reachable.
        val httpLatency = httpResults[ip.host]

        // 只有与该host组HTTP确认的IP一致才标记为可达
        if (httpLatency != null && ip.ip == httpLatency.first) {
            if (BestIpProbeManager.logger.isSensitiveLogOn()) {
                BestIpProbeManager.logger.d(
                    "BestIpProbeManager",
                    "confirmTopIpsViaHttp,[最终结果],host:${ip.host},ip:${ip.ip},status:HTTP确认成功,latency:${httpLatency.second}ms"
                )
            }
            // All latency fields come from the single HTTP value. For example, 42 ms gives
            // latencies [42], avgLatency 42.0 and min and max of 42. Later sorting by minLatency
            // therefore ranks confirmed IPs by their HTTP latency, not their UDP latency.
            ProbeResult(
                ip = ip.ip,
                port = ip.port,
                isReachable = true,
                latencies = listOf(httpLatency.second),
                avgLatency = httpLatency.second.toDouble(),
                minLatency = httpLatency.second,
                maxLatency = httpLatency.second,
                successRate = 1.0f,
            )
        } else {
            // 未被HTTP确认或不是该host的最优IP，标记为不可达（排除）
            if (BestIpProbeManager.logger.isSensitiveLogOn()) {
                // UDP failure is checked first because a UDP-failed IP's host may still have a
                // confirmed group. The reason only feeds the log.
                val reason = when {
                    !udpResult.isReachable -> "UDP失败"
                    httpLatency == null -> "该host组HTTP全部失败"
                    else -> "未被HTTP确认(该host组其他IP更优)"
                }
                BestIpProbeManager.logger.d(
                    "BestIpProbeManager",
                    "confirmTopIpsViaHttp,[最终结果],host:${ip.host},ip:${ip.ip},status:$reason"
                )
            }
            // Excluded IPs get minLatency Long.MAX_VALUE, so comparing by minLatency puts them
            // after any IP with a measured latency.
            ProbeResult(
                ip = ip.ip,
                port = ip.port,
                isReachable = false,
                latencies = emptyList(),
                avgLatency = 0.0,
                minLatency = Long.MAX_VALUE,
                maxLatency = 0,
                successRate = 0.0f
            )
        }
    }

    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        // Counts only IPs confirmed over HTTP, which is at most one per host group.
        val successCount = finalResults.count { it.isReachable }
        BestIpProbeManager.logger.d(
            "BestIpProbeManager",
            "confirmTopIpsViaHttp,[第二阶段-HTTP确认完成],最终成功:$successCount/${finalResults.size}"
        )
    }
    return finalResults
}
