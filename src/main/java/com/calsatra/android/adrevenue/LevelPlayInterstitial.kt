/*
 * Wraps a LevelPlay interstitial as an AdPresenter that works in two phases. showAd loads an ad
 * for the configured ad unit and reports the result to the load-time AdEventListener. show later
 * displays it and routes display, paid, click and close events to the AdCallback passed at that
 * point. The loaded ad, its info and a description string are kept in fields set from the SDK
 * listener, so isAvailable and show only see an ad after onAdLoaded has run. Each display-side
 * event is also tracked through Analytics, and every successful display is reported to
 * LevelPlayRevenueReporter.
 */
package com.calsatra.android.adrevenue

import android.app.Activity
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.adbean.AdRevenue
import com.calsatra.android.ads.PriceConverter
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.SessionInfo
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class LevelPlayInterstitial : AdPresenter() {
    companion object

    /**
     * Set only in onAdLoaded, so it stays null until the first load succeeds and keeps the
     * previous ad while a newer one is still loading.
     */
    private var interstitialAd: LevelPlayInterstitialAd? = null
    /**
     * Updated both on load and on onAdInfoChanged; show reads its adNetwork for the
     * cur_sub_platform extra, and nullToDash covers the unset case.
     */
    private var adInfo: LevelPlayAdInfo? = null
    /**
     * Built in onAdLoaded together with interstitialAd, so it is set whenever show passes its
     * readiness check.
     */
    private var adDescription: String? = null

    override fun isAvailable(): Boolean {
        // False while no ad has loaded; otherwise the SDK's readiness flag decides.
        return interstitialAd?.isAdReady ?: false
    }

    override fun show(activity: Activity, callback: AdCallback) {
        LogUtil.log("UnityInterstitial", "showAd: ")
        // The local copy lets the null check smart-cast, because the field is a mutable property
        // that the load listener can reassign.
        val interstitialAd = interstitialAd
        // Needs a loaded, ready ad whose ad unit is not placement-capped; if any check fails, the
        // callback gets error 1002 and nothing is shown.
        if (interstitialAd != null && interstitialAd.isAdReady && !LevelPlayInterstitialAd.isPlacementCapped(getConfig().adUnitId)) {
            // The callback is registered before showAd, so display, click and close events reach
            // it through listener.
            listener = callback
            callback.onAdExtras(
                mapOf(
                    "cur_sub_platform" to adInfo?.adNetwork.nullToDash()
                )
            )
            // The channel is set from the loaded ad's description before display starts.
            SessionInfo.setChannel(adDescription)
            interstitialAd.showAd(activity, getConfig().adUnitId)
        } else {
            callback.onAdShowFailed(AdError2(1002,"ad_not_ready_cap"))
        }
    }

    override fun showAd(activity: Activity, ad: AdConfig, callback: AdEventListener) {
        // Called first because getConfig() is read immediately below.
        super.showAd(activity, ad, callback)
        LogUtil.log("UnityInterstitial_${ad.placeId}", "load: adUnitId = ${getConfig().adUnitId}")
        // A fresh SDK ad object is made for each load call; the listener below closes over it and
        // publishes it to the field only once it loads.
        val interstitialAd = LevelPlayInterstitialAd(getConfig().adUnitId)
        interstitialAd.setListener(
            object : LevelPlayInterstitialAdListener {
                override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
                    LogUtil.log("UnityInterstitial_${this@LevelPlayInterstitial.getConfig().sessionId}", "onAdInfoChanged: adInfo = ${adInfo}")
                    this@LevelPlayInterstitial.adInfo = adInfo
                }

                // Load failures go to the load-time callback, not to the show-time listener,
                // carrying the SDK's code and message.
                override fun onAdLoadFailed(error: LevelPlayAdError) {
                    LogUtil.log("UnityInterstitial_${ad.placeId}", "onAdLoadFailed: error = ${error}")
                    callback.onAdFailed(AdError2(error.errorCode, error.errorMessage))
                }

                // Notifies the show-time listener of show info and paid revenue. With no listener,
                // the impression is tracked here instead, and the revenue reporter is called in
                // both cases.
                override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                    LogUtil.log("UnityInterstitial_${ad.placeId}", "onAdShowSucceeded: ")
                    this@LevelPlayInterstitial.listener?.onAdShowInfo(AdConstants())
                    val revenue = PriceConverter.toMicros(adInfo.revenue)
                    val adRevenue = AdRevenue(revenue)
                    this@LevelPlayInterstitial.listener?.onAdPaid(adRevenue)
                    if (this@LevelPlayInterstitial.listener == null) {
                        ad.setRevenue(adRevenue.revenue)
                        val application = DataStore2.getApplicationInstance()
                        val eventName = Analytics.getAdImpressionEventName()
                        // The statistic map is built from the ad config with its start time and
                        // revenue, then copied into a mutable map so the cache-pool keys below can
                        // be added.
                        val parameter = ad.toStatisticBuilder(12)
                            .withStartLoadTime(ad.startTime).withValue(adRevenue.revenue).build()
                            .toStatMap(DataStore2.getApplicationInstance())
                        val map = parameter.toMutableMap()
                        val originId = ad.overridePlaceId
                        // Only ads with an override place id get cache-pool fields: ad_position
                        // uses that id, borrow prefers cachePosition over placeId, and originPos
                        // keeps the requesting placeId.
                        if (originId != null) {
                            map["ad_position"] = originId.orZero()
                            map["type"] = Analytics.getAdType(originId.orZero())
                            map["borrow"] = ad.cachePosition?: ad.placeId
                            map["originPos"] = ad.placeId
                            map["refer"] = "cache_pool"
                            val originPos = ad.originPos
                            if (originPos != null){
                                // For example, originPos 1 gives No, 2 gives Yes and any other
                                // number gives a dash; a null originPos leaves the key out
                                // entirely.
                                map["is_additional_check"] = when {
                                    originPos == 1 -> {
                                        "No"
                                    }
                                    originPos == 2 -> {
                                        "Yes"
                                    }
                                    else -> {
                                        "-"
                                    }
                                }
                            }
                        }
                        map["dismiss"] = true
                        Analytics.track(application, eventName, map)
                        Analytics.markAdShown()
                    }
                    LevelPlayRevenueReporter.reportAdImpression(activity, adInfo, revenue)
                }

                override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
                    LogUtil.log("UnityInterstitial_${this@LevelPlayInterstitial.getConfig().sessionId}", "onAdDisplayFailed: error = $error adInfo = $adInfo")
                    // Display failures go to the show-time listener first, then are tracked as an
                    // ad event with the failing network and the SDK's message as reason.
                    this@LevelPlayInterstitial.listener?.onAdShowFailed(AdError2(error.errorCode, error.errorMessage))
                    val adId = this@LevelPlayInterstitial.getConfig().placeId
                    val application = DataStore2.getApplicationInstance()
                    val parameter = mapOf(
                        Analytics.getPositionKey() to adId,
                        "type" to Analytics.getAdType(adId),
                        Analytics.getPlatformKey() to this@LevelPlayInterstitial.getConfig().platform.orZero().toString(),
                        "mediation" to this@LevelPlayInterstitial.getConfig().subPlatform.nullToDash(),
                        Analytics.getSubPlatformKey() to this@LevelPlayInterstitial.getConfig().subPlatform.nullToDash(),
                        "sub_platform_new" to adInfo.adNetwork,
                        "adunit_id" to this@LevelPlayInterstitial.getConfig().adUnitId,
                        "vpn_uv_tag" to ad.uvTag.orEmpty(),
                        "vpn_tag" to ad.tag.orEmpty(),
                        "callback" to "onAdShowFailed",
                        "reason" to error.errorMessage
                    )
                    Analytics.track(application, Analytics.getAdEventName(), parameter)
                }

                override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                    LogUtil.log("UnityInterstitial_${ad.placeId}", "onAdClicked:adInfo = $adInfo ")
                    this@LevelPlayInterstitial.listener?.onAdClick()
                    val adId = this@LevelPlayInterstitial.getConfig().placeId
                    val application = DataStore2.getApplicationInstance()
                    // Click and close events use the same keys as the display-failure map but
                    // without sub_platform_new and reason; only the callback value tells them
                    // apart.
                    val parameter = mapOf(
                        Analytics.getPositionKey() to adId,
                        "type" to Analytics.getAdType(adId),
                        Analytics.getPlatformKey() to this@LevelPlayInterstitial.getConfig().platform.orZero().toString(),
                        "mediation" to this@LevelPlayInterstitial.getConfig().subPlatform.nullToDash(),
                        Analytics.getSubPlatformKey() to this@LevelPlayInterstitial.getConfig().subPlatform.nullToDash(),
                        "adunit_id" to this@LevelPlayInterstitial.getConfig().adUnitId,
                        "vpn_uv_tag" to ad.uvTag.orEmpty(),
                        "vpn_tag" to ad.tag.orEmpty(),
                        "callback" to "onAdClicked"
                    )
                    Analytics.track(application, Analytics.getAdEventName(), parameter)
                }

                override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                    LogUtil.log("UnityInterstitial_${ad.placeId}", "onAdReady: adInfo = $adInfo")
                    // Publishing the ad here is what makes isAvailable and show succeed; a failed
                    // load leaves any earlier ad in place.
                    this@LevelPlayInterstitial.interstitialAd = interstitialAd
                    val adDescription = "Network: ${adInfo.adNetwork} Instance: ${adInfo.instanceName} (${adInfo.instanceId}) Placement: ${adInfo.placementName} Auction ID: ${adInfo.auctionId}".trimIndent()
                    this@LevelPlayInterstitial.adDescription = adDescription
                    this@LevelPlayInterstitial.adInfo = adInfo
                    // The reported price is the SDK revenue run through PriceConverter.toMicros,
                    // the same conversion used for onAdPaid.
                    callback.onAdLoaded(AdInfo(this@LevelPlayInterstitial, adInfo.adNetwork, PriceConverter.toMicros(adInfo.revenue)))
                }

                override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                    LogUtil.log("UnityInterstitial_${ad.placeId}", "onAdClosed: adInfo = $adInfo")
                    // Dismissal reaches the show-time listener before the close event is tracked.
                    this@LevelPlayInterstitial.listener?.onAdDismissed()
                    val adId = this@LevelPlayInterstitial.getConfig().placeId
                    val application = DataStore2.getApplicationInstance()
                    val parameter = mapOf(
                        Analytics.getPositionKey() to adId,
                        "type" to Analytics.getAdType(adId),
                        Analytics.getPlatformKey() to this@LevelPlayInterstitial.getConfig().platform.orZero().toString(),
                        "mediation" to this@LevelPlayInterstitial.getConfig().subPlatform.nullToDash(),
                        Analytics.getSubPlatformKey() to this@LevelPlayInterstitial.getConfig().subPlatform.nullToDash(),
                        "adunit_id" to this@LevelPlayInterstitial.getConfig().adUnitId,
                        "vpn_uv_tag" to ad.uvTag.orEmpty(),
                        "vpn_tag" to ad.tag.orEmpty(),
                        "callback" to "onAdClosed"
                    )
                    Analytics.track(application, Analytics.getAdEventName(), parameter)
                }
            }
        )
        // The listener is attached before loadAd, so load results reach it.
        interstitialAd.loadAd()
    }
}
