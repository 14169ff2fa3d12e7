package com.calsatra.android.viewmodel

import com.calsatra.android.latency.LatencyListener
import com.calsatra.android.latency.NetworkLatency

// 延迟监测结果处理器，结果在此不做处理。
/**
 * A null list is accepted, and nothing is kept from the results.
 * The caller reads OptimalLatencyUtil.results after join(), so nothing is kept here.
 */
class NetworkLatencyListener internal constructor() : LatencyListener {
    override fun onResult(networkLatencies: List<NetworkLatency>?) {
        // the results are walked but not used
        networkLatencies?.forEach {
        }
    }
}
