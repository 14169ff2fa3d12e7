package com.calsatra.android.viewmodel

import com.calsatra.android.latency.LatencyListener
import com.calsatra.android.latency.NetworkLatency

// 延迟监测结果处理器，结果在此不做处理。
internal class NetworkLatencyListener : LatencyListener {
  /**
   * The caller reads OptimalLatencyUtil.results after join(), so nothing is kept here.
   */
  override fun onResult(networkLatencies: List<NetworkLatency>?) {
    if (networkLatencies != null) {
      for (latency in networkLatencies) {}
    }
  }
}
