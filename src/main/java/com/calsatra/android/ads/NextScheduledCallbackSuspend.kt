package com.calsatra.android.ads

import com.calsatra.android.ad.callback.AdCallback

/**
 * Reports a fixed ad type list containing only 1 to the callback.
 */
suspend fun nextScheduledCallbackSuspend(callback: AdCallback) {
    callback.onAdTypes(listOf(1))
}
