package com.quick.sdk.domain.strategy.v2.probe

import kotlin.coroutines.cancellation.CancellationException

/**
 * 同组内串行尝试 HTTP 确认，返回首个确认成功的 IP（或 null）。
 *
 * @param host 组内域名
 * @param ipsInGroup 该组的所有 IP（含 UDP 测试结果）
 * @return Pair<host, Pair<confirmedIp, latencyMs>?>，null 表示该组所有 IP 均失败
 */
internal suspend fun confirmHostGroup(
    host: String,
    ipsInGroup: List<Pair<BestIpProbeManager.ProbeIp, LatencyProbeUtil.ProbeResult>>
): Pair<String, Pair<String, Long>?> {
    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d("BestIpProbeManager", "confirmHostGroup,[开始确认],host:${host},ipCount:${ipsInGroup.size}")
    }

    // 同组内按 UDP 延迟升序排序，优先尝试延迟最低的 IP
    val orderedIps = ipsInGroup.sortedBy { it.second.minLatency }

    // Tries IPs one at a time, lowest UDP latency first. Placeholder results with Long.MAX_VALUE
    // latency are tried last.
    for ((probeIp, probeResult) in orderedIps) {
        if (BestIpProbeManager.logger.isSensitiveLogOn()) {
            BestIpProbeManager.logger.d("BestIpProbeManager", "confirmHostGroup,[尝试HTTP确认],host:${host},ip:${probeIp.ip},udpLatency:${probeResult.minLatency}ms")
        }
        // An exception other than cancellation counts as a failure (-1), so one bad IP moves on to the next instead of
        // ending the group.
        val httpLatency = try {
            confirmIpHttpCoroutine(probeIp)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (BestIpProbeManager.logger.isSensitiveLogOn()) {
                BestIpProbeManager.logger.d("BestIpProbeManager", "confirmHostGroup,[HTTP确认异常],host:${host},ip:${probeIp.ip},error:${e.message}")
            }
            -1L
        }

        // Any non-negative latency counts as success, including 0.
        if (httpLatency >= 0) {
            if (BestIpProbeManager.logger.isSensitiveLogOn()) {
                BestIpProbeManager.logger.d("BestIpProbeManager", "confirmHostGroup,[HTTP确认成功],host:${host},ip:${probeIp.ip},httpLatency:${httpLatency}ms,停止该组后续确认")
            }
            // The first success ends the loop, and the remaining IPs are never tried.
            return host to Pair(probeIp.ip, httpLatency)
        }

        if (BestIpProbeManager.logger.isSensitiveLogOn()) {
            BestIpProbeManager.logger.d("BestIpProbeManager", "confirmHostGroup,[HTTP确认失败],host:${host},ip:${probeIp.ip},继续尝试下一个")
        }
    }

    if (BestIpProbeManager.logger.isSensitiveLogOn()) {
        BestIpProbeManager.logger.d("BestIpProbeManager", "confirmHostGroup,[该组全部失败],host:${host}")
    }
    // Also reached for an empty list. The host is still returned so callers can tell which group
    // failed.
    return host to null
}
