/*
 * Suspending extension that reports a show failure, code 1002, "not_show".
 */
package com.calsatra.android.ads

import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.adbean.AdError2

suspend fun AdCallback.notShowScheduledSuspend(
) {
    onAdShowFailed(AdError2(1002, "not_show"))
}
