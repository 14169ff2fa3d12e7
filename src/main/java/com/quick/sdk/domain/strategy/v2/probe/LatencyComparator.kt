/*
 * Orders IP/result pairs by ascending minLatency of the result alone. Equal minima compare as 0,
 * so a stable sort keeps their input order.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager.ProbeIp
import com.quick.sdk.domain.strategy.v2.probe.LatencyProbeUtil.ProbeResult

internal class LatencyComparator : Comparator<Pair<ProbeIp, ProbeResult>> {
    override fun compare(
        o1: Pair<ProbeIp, ProbeResult>,
        o2: Pair<ProbeIp, ProbeResult>
    ): Int {
        return o1.second.minLatency.compareTo(o2.second.minLatency)
    }
}
