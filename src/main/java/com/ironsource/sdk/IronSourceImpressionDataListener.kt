/*
 * Takes ironSource impression data and sends each impression three ways: to an interstitial
 * callback registered under the impression's placement, to Firebase Analytics as an ad_impression
 * event, and to ImpressionReporter as an ImpressionEvent in micros. The shared listeners map links
 * placement names to callbacks, and a callback must be in it before the impression arrives or it
 * is not told.
 */
package com.ironsource.sdk

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.calsatra.android.b9.ImpressionEvent
import com.calsatra.android.b9.ImpressionReporter
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.f4.AppSingletons
import com.calsatra.android.z3.IronSourceInterstitialAd

class IronSourceImpressionDataListener : ImpressionDataListener {
    companion object {
        /**
         * Keyed by placement name; a placement with no entry simply skips the callback.
         */
        val listeners: MutableMap<String, IronSourceInterstitialAd.Callback> = LinkedHashMap()
    }

    private fun logFirebaseImpression(adValue: ImpressionData) {
        // Uses the application from AppSingletons, so no context has to be passed in.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(AppSingletons.provider().app)
        val bundle = Bundle().apply {
            putString("ad_platform", "ironSource")
            putString("ad_source", adValue.adNetwork)
            putString("ad_format", adValue.adUnit)
            putString("ad_unit_name", adValue.instanceName)
            // Currency is fixed to USD and revenue is sent unconverted, unlike the micros given to
            // ImpressionReporter.
            putString("currency", "USD")
            putDouble("value", adValue.revenue)
        }
        firebaseAnalytics.logEvent("ad_impression", bundle)
    }

    override fun onImpressionSuccess(impressionData: ImpressionData) {
        listeners[impressionData.placement]?.onAdImpression()
        logFirebaseImpression(impressionData)
        val app = AppSingletons.provider().app
        // The reported revenue is converted to micros, e.g. 0.0025 becomes 2500. Any fraction of a
        // micro is rounded to the nearest whole micro.
        val revenueMicros = Math.round(impressionData.revenue * 1_000_000)
        // The ad position is the first AdPosition whose placementName equals the impression's
        // placement, or UNKNOWN when none matches, so an unlisted placement is still reported.
        ImpressionReporter.report(
            app,
            ImpressionEvent(
                currency = "USD",
                precision = 0,
                revenueMicros = revenueMicros,
                auctionId = impressionData.auctionId,
                adUnitId = impressionData.placement,
                adPosition = AdPosition.values()
                    .firstOrNull { it.placementName() == impressionData.placement }
                    ?: AdPosition.UNKNOWN
            )
        )
    }
}
