package com.calsatra.android.viewmodel

import com.calsatra.android.latency.LatencyListener
import com.calsatra.android.latency.NetworkLatency

/**
 * A null list is accepted, and nothing is kept from the results.
 */
class NetworkLatencyListener internal constructor() : LatencyListener {
    override fun onResult(networkLatencies: MutableList<NetworkLatency>?) {
        // the results are walked but not used
        networkLatencies?.forEach {
        }
    }
}
