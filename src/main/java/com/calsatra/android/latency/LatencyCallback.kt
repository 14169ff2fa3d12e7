/*
 * Single-method callback that hands one result of type T to its receiver.
 */
package com.calsatra.android.latency

interface LatencyCallback<T> {
    fun onResult(result: T)
}
