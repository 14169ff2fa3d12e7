/*
 * Passes ironSource interstitial events on to the app's callbacks held in two shared slots. A load
 * callback in curLoadCallback is told once of success or failure and then cleared, so each load
 * needs its callback set again. Show events set AdShowState's showing flag, true on success and
 * false on close or failure, and forward to curFullScreenContentCallback, which is never cleared
 * here.
 */
package com.ironsource.sdk

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.calsatra.android.a9.AdLoadCallback
import com.calsatra.android.d9.AdShowState
import com.calsatra.android.f4.AppSingletons
import com.calsatra.android.z3.IronSourceInterstitialAd

class IronSourceInterstitialAdListener : LevelPlayInterstitialListener {
    companion object {
        var curFullScreenContentCallback: IronSourceInterstitialAd.Callback? = null

        var curLoadCallback: AdLoadCallback? = null
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError) {
        curLoadCallback?.onFailure(
            LoadAdError(ironSourceError.errorCode, ironSourceError.errorMessage, "", null, null)
        )
        curLoadCallback = null
    }

    override fun onAdReady(adInfo: AdInfo) {
        // onSuccess receives null; no ad object is passed on.
        curLoadCallback?.onSuccess(null)
        curLoadCallback = null
    }

    override fun onAdOpened(adInfo: AdInfo) {
    }

    override fun onAdShowSucceeded(adInfo: AdInfo) {
        AdShowState.instance.showing().set(true)
        curFullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    override fun onAdClicked(adInfo: AdInfo) {
    }

    override fun onAdClosed(adInfo: AdInfo) {
        AdShowState.instance.showing().set(false)
        curFullScreenContentCallback?.onAdDismissedFullScreenContent()
        // When reload is enabled a closed ad starts the next load at once; its result reaches
        // curLoadCallback only if one has been set by then.
        if (AppSingletons.provider().interstitialReloadEnabled) {
            IronSource.loadInterstitial()
        }
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
        // A failed show clears the showing flag but, unlike onAdClosed, starts no reload.
        AdShowState.instance.showing().set(false)
        curFullScreenContentCallback?.onAdFailedToShowFullScreenContent(
            AdError(ironSourceError.errorCode, ironSourceError.errorMessage, "")
        )
    }
}
