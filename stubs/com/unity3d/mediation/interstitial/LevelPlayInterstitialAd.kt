// Stand-in for Unity LevelPlay's interstitial (see com.unity3d.mediation.LevelPlay): loadAd fills only
// after a test's LevelPlay.fillNextLoad(); showAd reports displayed then closed.
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
    fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
}

class LevelPlayInterstitialAd(val adUnitId: String) {
    private var listener: LevelPlayInterstitialAdListener? = null
    private var loaded: LevelPlayAdInfo? = null

    val isAdReady: Boolean get() = loaded != null

    fun setListener(listener: LevelPlayInterstitialAdListener?) { this.listener = listener }

    fun loadAd() {
        val fill = LevelPlay.takeFill()
        LevelPlay.post {
            if (fill) LevelPlayAdInfo(adUnitId, "INTERSTITIAL").also { loaded = it; listener?.onAdLoaded(it) }
            else listener?.onAdLoadFailed(LevelPlayAdError(adUnitId, 509, "No ads to show"))
        }
    }

    /**
     * The placement name is ignored in this stub, and onAdClosed follows onAdDisplayed at once; in
     * LevelPlay, onAdClosed comes when the user closes the ad.
     */
    @JvmOverloads
    fun showAd(activity: Activity, placementName: String? = null) {
        val info = loaded
        loaded = null
        if (info == null) {
            listener?.onAdDisplayFailed(LevelPlayAdError(adUnitId, 509, "No ads to show"), LevelPlayAdInfo(adUnitId, "INTERSTITIAL"))
            return
        }
        listener?.onAdDisplayed(info)
        listener?.onAdClosed(info)
    }

    companion object {
        /**
         * Always false in this stub; LevelPlay answers from the capping set for the placement.
         */
        @JvmStatic
        fun isPlacementCapped(placementName: String): Boolean = false
    }
}
