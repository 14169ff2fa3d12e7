/*
 * Loads and shows an interstitial ad through the brilano SDK for the app's ad presenter framework.
 * showAd only starts a load: it builds a new ATInterstitial with a load listener, and only a
 * successful load makes that listener store the ad and a text description of its ad source on the
 * presenter, then report onAdLoaded on the main thread. show must come after that; it checks
 * readiness, swaps in a show listener so impression, click, close and video-error events reach the
 * AdCallback, and displays the ad. The presenter's two fields are the state the listeners and show
 * share.
 */
package com.calsatra.android.topon

import android.app.Activity
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.adbean.AdRevenue
import com.calsatra.android.ads.PriceConverter
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orDefault
import com.calsatra.android.extension.orZero
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.SessionInfo
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError
import com.brilano.sdk.interstitial.api.ATInterstitial
import com.brilano.sdk.interstitial.api.ATInterstitialListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopOnInterstitial : AdPresenter() {
    private var interstitialAd: ATInterstitial? = null
    private var placementKey: String? = null

    /**
     * False when no ad has loaded yet, because a null ad makes the comparison false.
     */
    override fun isAvailable(): Boolean {
        return interstitialAd?.isAdReady == true
    }

    override fun showAd(activity: Activity, config: AdConfig, callback: AdEventListener) {
        super.showAd(activity, config, callback)
        LogUtil.logDebug("TopOnInterstitial", "load: adUnitId = ${getConfig().adUnitId}")
        // Each call creates a fresh ad object; it is kept in interstitialAd only after a
        // successful load, so a failed load leaves any earlier ad in place.
        ATInterstitial(activity, getConfig().adUnitId).apply {
            setAdListener(InterstitialLoadListener(this, this@TopOnInterstitial, callback))
            load()
        }
    }

    override fun show(activity: Activity, callback: AdCallback) {
        LogUtil.logDebug("TopOnInterstitial", "showAd: ")
        val ad = interstitialAd
        LogUtil.logDebug("TopOnInterstitial_${getConfig().sessionId}", "showAd: isAdReady = ${ad?.isAdReady}")
        // A missing or not-ready ad fails at once with code 1002 and is not shown.
        if (ad == null || !ad.isAdReady) {
            callback.onAdShowFailed(com.calsatra.android.adbean.AdError2(1002, "ad_not_ready"))
            return
        }
        // Replacing the listener sends later events to this show callback rather than to the
        // load-time AdEventListener.
        ad.setAdListener(InterstitialShowListener(callback, activity, this))
        callback.onAdExtras(null)
        SessionInfo.setChannel(placementKey)
        ad.show(activity)
    }

    companion object

    /**
     * Forwards only the load outcome to the AdEventListener; every other event is just logged.
     */
    class InterstitialLoadListener(
        private val interstitial: ATInterstitial,
        private val adInitializer: TopOnInterstitial,
        private val callback: AdEventListener,
    ) : ATInterstitialListener {
        override fun onInterstitialAdLoadFail(adError: AdError?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdLoadFail: adError = ${adError?.fullErrorInfo}")
            // A null error reaches the callback as code -1 through toErrorInfo.
            callback.onAdFailed(adError.toErrorInfo())
        }

        override fun onInterstitialAdLoaded() {
            // The status and revenue lookups run in the app scope; only the callback switches to
            // the main thread.
            AppDispatchers.appScope.launch {
                LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdLoaded: ")
                val adStatusInfo = interstitial.checkAdStatus()
                val adInfo = adStatusInfo?.getATTopAdInfo()
                val revenue = TopOnRevenueTracker.getRevenue(adInfo, adInitializer.getConfig())
                LogUtil.logInfoAgent("TopOnInterstitial") {
                    "onInterstitialAdLoaded: interstitialAd = $interstitial \n${interstitial.checkAdStatus()} \n$adInfo \n${adInfo?.ecpm}"
                }
                val networkName = adInfo?.getNetworkName()
                val networkFirmId = adInfo?.getNetworkFirmId()
                val adsourceId = adInfo?.getAdsourceId()
                val networkPlacementId = adInfo?.getNetworkPlacementId()
                adInfo?.getExtInfoMap()
                val showId = adInfo?.getShowId()
                // Description of the filled ad source, handed to SessionInfo when the ad is shown
                adInitializer.placementKey = " Network: $networkName (Firm ID: $networkFirmId) Source ID: $adsourceId Third-party Placement: $networkPlacementId Show ID: $showId".trimIndent()
                // Stored after the description, so isAvailable turns true only once placementKey
                // is set.
                adInitializer.interstitialAd = interstitial
                withContext(Dispatchers.Main) {
                    // A null network name is passed on as an empty string.
                    callback.onAdLoaded(AdInfo(adInitializer, networkName.orDefault(""), revenue))
                }
            }
        }

        override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdShow: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdClicked: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdClose: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdVideoStart: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdVideoEnd: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdVideoError(adError: AdError?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdVideoError: adError = ${adError?.fullErrorInfo}")
        }
    }

    /**
     * Used once show begins; it turns show-time events into AdCallback calls and only logs load
     * events.
     */
    class InterstitialShowListener(
        private val callback: AdCallback,
        private val activity: Activity,
        private val adInitializer: TopOnInterstitial,
    ) : ATInterstitialListener {
        override fun onInterstitialAdLoadFail(adError: AdError?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdLoadFail: adError = ${adError?.fullErrorInfo}")
        }

        override fun onInterstitialAdLoaded() {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdLoaded: ")
        }

        override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdShow: atAdInfo = $atAdInfo")
            callback.onAdShowInfo(AdConstants())
            // The converted eCPM is both reported through onAdPaid and passed to the impression
            // tracker.
            val revenue = PriceConverter.toFen(atAdInfo?.getEcpm())
            callback.onAdPaid(AdRevenue(revenue))
            TopOnRevenueTracker.trackImpression(activity, atAdInfo, revenue)
        }

        override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdClicked: atAdInfo = $atAdInfo")
            callback.onAdClick()
        }

        override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdClose: atAdInfo = $atAdInfo")
            callback.onAdDismissed()
        }

        override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdVideoStart: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdVideoEnd: atAdInfo = $atAdInfo")
        }

        override fun onInterstitialAdVideoError(adError: AdError?) {
            LogUtil.logDebug("TopOnInterstitial", "onInterstitialAdVideoError: adError = ${adError?.fullErrorInfo}")
            // A video error counts as a failed show and is also sent as an analytics event built
            // from the presenter's config: subPlatform goes under both the mediation key and the
            // sub-platform key, missing tags become empty strings, and the reason is the converted
            // error's message.
            callback.onAdShowFailed(adError.toErrorInfo())
            val placeId = adInitializer.getConfig().placeId
            Analytics.trackEvent(
                DataStore2.getApplicationInstance(),
                Analytics.getAdCallbackEventName(),
                mapOf(
                    Pair(Analytics.getPlaceIdKey(), placeId),
                    Pair("type", Analytics.getAdType(placeId)),
                    Pair(Analytics.getPlatformKey(), adInitializer.getConfig().platform.orZero().toString()),
                    Pair("mediation", adInitializer.getConfig().subPlatform.nullToDash()),
                    Pair(Analytics.getSubPlatformKey(), adInitializer.getConfig().subPlatform.nullToDash()),
                    Pair("adunit_id", adInitializer.getConfig().adUnitId),
                    Pair("vpn_uv_tag", adInitializer.getConfig().uvTag ?: ""),
                    Pair("vpn_tag", adInitializer.getConfig().tag ?: ""),
                    Pair("callback", "onInterstitialAdVideoError"),
                    Pair("reason", adError.toErrorInfo().errorMsg)
                )
            )
        }
    }
}
