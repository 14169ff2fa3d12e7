/*
 * Load, failure and shown callbacks, each with an empty default body, so implementers override
 * only the events they need.
 */
package com.calsatra.android.ad.callback

import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo

interface AdEventListener {
    fun onAdLoaded(adInfo: AdInfo) {}
    fun onAdFailed(adError: AdError2) {}
    fun onAdShown() {}
}
