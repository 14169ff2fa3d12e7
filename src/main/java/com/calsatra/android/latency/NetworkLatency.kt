/*
 * Holds an endpoint's probe settings, its listener and collected ping values in a list that can be
 * read while another thread appends.
 */
package com.calsatra.android.latency

import java.util.concurrent.CopyOnWriteArrayList

data class NetworkLatency(
    val ip: IpEndpoint,
    var udpCount: Int,
    var timeOut: Int,
    var threshold: Int,
    var pingFinishListener: LatencyCallback<NetworkLatency>?,
    val pings: MutableList<Int> = CopyOnWriteArrayList()
) {
    /**
     * These sit in the class body, so equals, hashCode, copy and toString ignore them.
     */
    var lastTime: Long = 0
    var isActive: Boolean = false
}
