/*
 * Wraps an AdEventListener for the API load path. Each callback writes one debug line tagged with
 * the splash tag and the config's session id, then passes the same argument on to the wrapped
 * listener. Nothing is filtered or changed.
 */
package com.calsatra.android.ads

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.ad.callback.AdEventListener

/**
 * Only code in this module can construct it. adConfig is read only for its session id in log tags.
 */
class ApiLoadListener internal constructor(
    private val adConfig: AdConfig,
    private val listener: AdEventListener
) : AdEventListener {
    override fun onAdLoaded(adInfo: AdInfo) {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "loadApi: onAdLoaded: adInfo = $adInfo"
        )
        listener.onAdLoaded(adInfo)
    }

    override fun onAdFailed(adError: AdError2) {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "loadApi: onAdFailedToLoad: adError = $adError"
        )
        listener.onAdFailed(adError)
    }

    /**
     * The start callback is forwarded with no argument, after its log line.
     */
    override fun onAdShown() {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "loadApi: onAdStartLoad:"
        )
        listener.onAdShown()
    }
}
