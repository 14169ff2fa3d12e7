/*
 * Loads and shows an AdMob interstitial for the AdPresenter flow. showAd requests an ad with the
 * unit ID from getConfig(). On success it keeps the ad in interstitialAd and reports onAdLoaded;
 * on failure it reports onAdFailed with the SDK code and message. show must follow a successful
 * load: it attaches paid-event and full-screen callbacks to the stored ad and shows it, or reports
 * error 1002 if nothing is stored. Each paid event is passed to the AdCallback, an app event, a
 * TikTok revenue JSON and common event params.
 */
package com.calsatra.android.admob

import android.app.Activity
import android.os.Bundle
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.ads.PriceConverter
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.analytics.AppEventTracker
import com.calsatra.android.extension.launchMain
import com.calsatra.android.extension.orDefault
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.tiktok.TiktokTracker
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.adbean.AdRevenue
import org.json.JSONException
import org.json.JSONObject

class AdMobInterstitial : AdPresenter() {

    companion object {
        private const val TAG = "AdMobInterstitial"
    }

    /**
     * Shared between the two phases. Only onAdLoaded assigns it and show() reads it, so show()
     * uses the most recently loaded ad and sees null until a load succeeds.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Fills the caller's JSON in place with revenue and mediation fields for the TikTok report.
     * Missing adapter info or absent extras become empty strings, so those keys are still written.
     * A JSONException is caught and ignored, and the keys put before it stay in the object.
     */
    private fun buildRevenueJson(ad: InterstitialAd, adValue: AdValue, adRevenueJson: JSONObject) {
        val adInfo = ad.responseInfo.loadedAdapterResponseInfo
        val adData = ad.responseInfo.responseExtras
        try {
            adRevenueJson.put("value", adValue.valueMicros)
            adRevenueJson.put("currency_code", adValue.currencyCode)
            adRevenueJson.put("precision", adValue.precisionType)
            adRevenueJson.put("ad_unit_id", ad.adUnitId)
            adRevenueJson.put("ad_source_name", adInfo?.adSourceName ?: "")
            adRevenueJson.put("ad_source_id", adInfo?.adSourceId ?: "")
            adRevenueJson.put("ad_source_instance_name", adInfo?.adSourceInstanceName ?: "")
            adRevenueJson.put("ad_source_instance_id", adInfo?.adSourceInstanceId ?: "")
            adRevenueJson.put("mediation_group_name", adData?.getString("mediation_group_name") ?: "")
            adRevenueJson.put("mediation_ab_test_name", adData?.getString("mediation_ab_test_name") ?: "")
            adRevenueJson.put("mediation_ab_test_variant", adData?.getString("mediation_ab_test_variant") ?: "")
            adRevenueJson.put("device_ad_mediation_platform", "admob_sdk")
            adRevenueJson.put("ad_format", "interstitial")
        } catch (e: JSONException) {

        }

    }

    override fun showAd(
        activity: Activity,
        config: AdConfig,
        callback: AdEventListener
    ) {
        // Runs before anything below reads getConfig(). The logging and the request both use
        // getConfig(), not the config parameter.
        super.showAd(activity, config, callback)
        LogUtil.logDebug(TAG, "load: " + "adUnitId = ${getConfig().adUnitId}")
        // One request object is built outside the launchMain block and captured by the load call
        // inside it.
        val adRequest = AdRequest.Builder().build()
        launchMain {
            LogUtil.logDebug(
                "AdMobInterstitial_${config.placeId}",
                "flow_205_8, " + "load: adUnitId2 = ${getConfig().adUnitId}"
            )
            // The two callbacks below are the only place that sets interstitialAd or reports a
            // load result to the AdEventListener.
            InterstitialAd.load(
                activity,
                getConfig().adUnitId,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        LogUtil.logDebug(
                            "AdMobInterstitial_${config.placeId}",
                            "flow_205_8, " + "onAdFailedToLoad:${getConfig().adUnitId} " + "loadAdError = ${loadAdError.message}"
                        )
                        LogUtil.logDebug(TAG, "onAdFailedToLoad " + "loadAdError = $loadAdError")
                        logLoadError(loadAdError)
                        // Converts the SDK error into AdError2 and keeps the SDK's numeric code
                        // and message.
                        callback.onAdFailed(AdError2(loadAdError.code, loadAdError.message))
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        LogUtil.logDebug(
                            "AdMobInterstitial_${config.placeId}",
                            "flow_205_8, " + "onAdLoaded: ${getConfig().adUnitId}"
                        )
                        // The ad is stored before the listener is notified, so a show() triggered
                        // from onAdLoaded finds it.
                        interstitialAd = ad
                        logLoadSuccess(ad)
                        // The source name falls back to an empty string when the response has no
                        // loaded adapter info.
                        callback.onAdLoaded(
                            AdInfo(
                                this@AdMobInterstitial, ad.responseInfo
                                    .loadedAdapterResponseInfo?.adSourceName.orDefault("")
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Logs every adapter attempt from a failed response, only when logging is enabled. A null
     * responseInfo skips the per-adapter lines.
     */
    private fun logLoadError(loadAdError: LoadAdError) {
        if (LogUtil.isLoggingEnabled()) {
            val adResponse = loadAdError.responseInfo?.adapterResponses
            LogUtil.logDebug(TAG, "onAdFailedToLoad: adapterResponses = $adResponse")
            adResponse?.forEach {
                LogUtil.logDebug(
                    TAG,
                    "onAdFailedToLoad: adapterResponse = ${it.adapterClassName} error = ${it.adError}"
                )
            }
        }
    }

    /**
     * Logs each adapter attempt for a successful load, gated on the same logging flag.
     */
    private fun logLoadSuccess(interstitialAd: InterstitialAd) {
        if (LogUtil.isLoggingEnabled()){
            val responseInfo =interstitialAd.responseInfo
            responseInfo.adapterResponses.forEach {
                LogUtil.logDebug(
                    TAG,
                    "onAdLoaded: adapterResponse = ${it.adapterClassName} error = ${it.adError}"
                )
            }
        }
    }

    override fun show(
        activity: Activity,
        callback: AdCallback
    ) {
        LogUtil.logDebug(TAG, "showAd: " + "")
        val ad = interstitialAd
        if (ad != null) {
            // Listeners are attached before showAdInternal, so paid, impression and dismiss events
            // from this show reach this callback. A later show() on the same ad object replaces
            // them.
            ad.setOnPaidEventListener { adValue ->
                onPaidEvent(callback, activity, this, ad, adValue)
            }
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    callback.onAdClick()
                }

                override fun onAdDismissedFullScreenContent() {
                    LogUtil.logDebug(TAG, "onAdDismissedFullScreenContent: " + "")
                    callback.onAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    LogUtil.logDebug(TAG, "onAdFailedToShowFullScreenContent " + "adError = $adError")
                    callback.onAdShowFailed(AdError2(adError.code, adError.message))
                }

                override fun onAdImpression() {
                    LogUtil.logDebug(TAG, "onAdImpression: " + "")
                    // The impression event is what reports onAdShowInfo.
                    // onAdShowedFullScreenContent below only logs.
                    callback.onAdShowInfo(AdConstants())
                }

                override fun onAdShowedFullScreenContent() {
                    LogUtil.logDebug(TAG, "onAdShowedFullScreenContent: " + "")
                }
            }
            // onAdExtras(null) is delivered before the ad is shown.
            callback.onAdExtras(null)
            runCatchingOrNull {
                showAdInternal(ad, activity)
            }
        } else {
            // Reached when no load has succeeded yet. It reports code 1002 through the callback
            // instead of throwing.
            callback.onAdShowFailed(AdError2(1002, "not_interstitialad"))
        }
    }

    private fun onPaidEvent(
        callback: AdCallback,
        activity: Activity,
        adMobInterstitial: AdMobInterstitial,
        interstitialAd: InterstitialAd,
        adValue: AdValue
    ) {
        // Each paid event goes to four places in order: the AdCallback revenue, an AdImpression
        // app event, the TikTok revenue JSON and the common event params.
        callback.onAdPaid(AdRevenue(PriceConverter.fromTenths(adValue.valueMicros)))
        val bundle2 = Bundle()
        bundle2.putString("fb_currency", "USD")
        // The value is converted from micros to whole units, so 1,500,000 micros is logged as 1.5.
        // The bundle always says USD, whatever adValue.currencyCode holds.
        AppEventTracker.logEventWithBundle(
            activity,
            "AdImpression",
            adValue.valueMicros / 1000000.0,
            bundle2
        )
        val json = JSONObject()
        adMobInterstitial.buildRevenueJson(interstitialAd, adValue, json)

        TiktokTracker.trackAdRevenue(json)
        adMobInterstitial.reportAdRevenue(interstitialAd, adValue)
    }

    /**
     * Before show is called, this records one diagnostic line with the adapter, source, creative
     * and response IDs through SessionInfo.setChannel.
     */
    private fun showAdInternal(interstitialAd: InterstitialAd, activity: Activity) {
        val responseInfo = interstitialAd.responseInfo
        val adapterClassName = responseInfo.mediationAdapterClassName
        val mediationAdapter = responseInfo.loadedAdapterResponseInfo
        val sourceId = mediationAdapter?.adSourceId
        val sourceName = mediationAdapter?.adSourceName
        val extras = responseInfo.responseExtras
        val creativeId = extras.getString("creative_id")
        val lineItemId = extras.getString("line_item_id")
        val responseId = responseInfo.responseId
        SessionInfo.setChannel("Adapter: $adapterClassName Source ID: $sourceId ($sourceName) Creative ID: $creativeId Response ID: $responseId ".trimIndent())
        interstitialAd.show(activity)
    }

    /**
     * Builds a revenue JSON from the ad and its value. It reaches setCommonParams only when the
     * application instance is an EventTracker; otherwise the JSON is dropped. A null adapter class
     * name leaves that key out, because org.json's put with a null value removes the mapping.
     */
    private fun reportAdRevenue(interstitialAd: InterstitialAd, adValue: AdValue) {
        val unitId = interstitialAd.adUnitId
        val responseInfo = interstitialAd.responseInfo
        val valueMicros = adValue.valueMicros
        val currencyCode: String = adValue.currencyCode
        val precisionType = adValue.precisionType
        val json = JSONObject()
        json.put("ad_unit_id", unitId)
        json.put("currency_code", currencyCode)
        json.put("response_id", responseInfo.responseId)
        json.put("value_micros", valueMicros)
        json.put("mediation_adapter_class_name", responseInfo.loadedAdapterResponseInfo?.adapterClassName)
        json.put("precision_type", precisionType)
        (DataStore2.getApplicationInstance() as? EventTracker)?.setCommonParams(json)
    }
}
