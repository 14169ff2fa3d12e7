package com.calsatra.android.ads

import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.adbean.AdError2

/**
 * Reports a show failure with code 1002 and message not_show.
 */
suspend fun notShownCallbackSuspend(callback: AdCallback) {
    callback.onAdShowFailed(AdError2(1002, "not_show"))
}
