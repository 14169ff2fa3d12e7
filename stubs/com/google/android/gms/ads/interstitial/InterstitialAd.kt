// Stand-in for Google Mobile Ads' interstitial (see com.google.android.gms.ads.MobileAds): a load fills
// only after a test's MobileAds.fillNextLoad(); show reports shown, impression, the fill's value (if any) to the
// OnPaidEventListener, and closed.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor(val adUnitId: String, private val value: AdValue?) {
    val responseInfo = ResponseInfo(null, null, emptyList(), null, Bundle())
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener?) { paidListener = listener }

    /**
     * Unlike the real SDK, which opens a full-screen activity and reports later, this stub fires
     * every callback inside show, and skips the paid listener when no content callback is set.
     */
    fun show(activity: Activity) {
        fullScreenContentCallback?.run {
            onAdShowedFullScreenContent()
            onAdImpression()
            value?.let { paidListener?.onPaidEvent(it) }
            onAdDismissedFullScreenContent()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            val fill = MobileAds.takeFill()
            val value = MobileAds.takeValue()
            MobileAds.post {
                if (fill) callback.onAdLoaded(InterstitialAd(adUnitId, value))
                else callback.onAdFailedToLoad(LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, null))
            }
        }
    }
}
