/*
 * Suspending extension that reports ad type 1 through onAdTypes.
 */
package com.calsatra.android.ads

import com.calsatra.android.ad.callback.AdCallback

suspend fun AdCallback.nextScheduledSuspend(
) {
    onAdTypes(listOf(1))
}
