package com.calsatra.android.billing.callback

/** One asynchronous billing answer. */
interface Callback2<T> {
    suspend fun onResult(result: T)
}
