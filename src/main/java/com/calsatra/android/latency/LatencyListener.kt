/*
 * A single-method callback that receives a possibly null list of NetworkLatency results, so it can
 * be given as a lambda.
 */
package com.calsatra.android.latency

fun interface LatencyListener {

    fun onResult(networkLatencies: List<NetworkLatency>?)
}
