// Stand-in for ironSource's interstitial listener (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.sdk

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

interface LevelPlayInterstitialListener {
    fun onAdReady(adInfo: AdInfo)
    fun onAdLoadFailed(ironSourceError: IronSourceError)
    fun onAdOpened(adInfo: AdInfo)
    fun onAdShowSucceeded(adInfo: AdInfo)
    fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo)
    fun onAdClicked(adInfo: AdInfo)
    fun onAdClosed(adInfo: AdInfo)
}
