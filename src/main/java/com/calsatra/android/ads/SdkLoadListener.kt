/*
 * Wraps an AdEventListener for the SDK load path. Each callback logs one debug line tagged with
 * the splash tag and the config's session id, then forwards the unchanged argument to the wrapped
 * listener.
 */
package com.calsatra.android.ads

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.ad.callback.AdEventListener

/**
 * Only code in this module can construct it. adConfig supplies only the session id used in log
 * tags.
 */
class SdkLoadListener internal constructor(
    private val adConfig: AdConfig,
    private val listener: AdEventListener
) : AdEventListener {
    override fun onAdLoaded(adInfo: AdInfo) {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "loadSdk: onAdLoaded: adInfo = $adInfo"
        )
        listener.onAdLoaded(adInfo)
    }

    override fun onAdFailed(adError: AdError2) {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "loadSdk: onAdFailedToLoad: adError = $adError"
        )
        listener.onAdFailed(adError)
    }

    /**
     * The start callback is forwarded with no argument, after its log line.
     */
    override fun onAdShown() {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "loadSdk: onAdStartLoad:"
        )
        listener.onAdShown()
    }
}
