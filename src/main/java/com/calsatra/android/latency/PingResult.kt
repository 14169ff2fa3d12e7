/*
 * Immutable summary of a ping run: success and loss counts plus optional latencies.
 */
package com.calsatra.android.latency

data class PingResult(
    val successCount: Int,
    val lostCount: Int,
    val latency: Long?,
    val avgLatency: Double?
)
