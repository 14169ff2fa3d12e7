/*
 * Orders IP/result pairs by ascending minLatency and treats a missing result as Long.MAX_VALUE.
 * Such pairs sort after any pair with a smaller latency and tie with one another.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager.ProbeIp
import com.quick.sdk.domain.strategy.v2.probe.LatencyProbeUtil.ProbeResult

internal class NullableLatencyComparator :
    Comparator<Pair<ProbeIp, ProbeResult?>> {
    override fun compare(o1: Pair<ProbeIp, ProbeResult?>, o2: Pair<ProbeIp, ProbeResult?>): Int {
        val latency1 = o1.second?.minLatency ?: kotlin.Long.MAX_VALUE
        val latency2 = o2.second?.minLatency ?: kotlin.Long.MAX_VALUE
        return latency1.compareTo(latency2)
    }
}
