/*
 * Suspending wrapper that passes one host and its UDP-reachable IP/result pairs straight to
 * confirmHostGroup and returns that call's result unchanged.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager.ProbeIp
import com.quick.sdk.domain.strategy.v2.probe.LatencyProbeUtil.ProbeResult

internal suspend fun confirmHostGroupHttpCoroutine(
    host: String,
    ipsInGroup: List<Pair<ProbeIp, ProbeResult>>
): Pair<String, Pair<String, Long>?> {
    return confirmHostGroup(host, ipsInGroup)
}
