/*
 * Reports one LevelPlay ad impression to four sinks in turn: an ad_impression event through
 * Analytics, an AdImpression event through AppEventTracker, a revenue JSON to TiktokTracker, and a
 * second revenue JSON set as extra params on the application store when that store is an
 * EventTracker. Two private helpers copy LevelPlayAdInfo fields into the two JSON payloads, one
 * per sink, and reportAdImpression drives the whole sequence.
 */
package com.calsatra.android.adrevenue

import android.content.Context
import android.os.Bundle
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads.PriceConverter
import com.calsatra.android.analytics.AppEventTracker
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tiktok.TiktokTracker
import com.unity3d.mediation.LevelPlayAdInfo
import org.json.JSONException
import org.json.JSONObject

object LevelPlayRevenueReporter {
    /**
     * Copies twelve LevelPlayAdInfo fields. A JSONException stops at the failing put, keeps the
     * keys already written and is only logged, so the caller still gets a partly filled object.
     */
    private fun fillRevenueFieldsFull(adRevenueJson: JSONObject, adInfo: LevelPlayAdInfo) {
        try {
            adRevenueJson.put("auction_id", adInfo.auctionId)
            adRevenueJson.put("ad_unit", adInfo.adUnitId)
            adRevenueJson.put("ab", adInfo.ab)
            adRevenueJson.put("segment_name", adInfo.segmentName)
            adRevenueJson.put("placement", adInfo.placementName)
            adRevenueJson.put("ad_network", adInfo.adNetwork)
            adRevenueJson.put("instance_name", adInfo.instanceName)
            adRevenueJson.put("instance_id", adInfo.instanceId)
            adRevenueJson.put("revenue", adInfo.revenue)
            adRevenueJson.put("precision", adInfo.precision)
            adRevenueJson.put("encrypted_cpm", adInfo.encryptedCPM)
            adRevenueJson.put("country", adInfo.country)
        } catch (e: JSONException) {
            LogUtil.logError("UnityUtil", "Failed to generate Tenjin ad revenue JSON: $e")
        }
    }

    /**
     * Writes the same twelve fields in another order plus a constant device_ad_mediation_platform
     * key, giving thirteen keys when nothing fails. This variant feeds only TiktokTracker.
     */
    private fun fillRevenueFieldsShort(adRevenueJson: JSONObject, adInfo: LevelPlayAdInfo) {
        try {
            adRevenueJson.put("auction_id", adInfo.auctionId)
            adRevenueJson.put("ad_unit", adInfo.adUnitId)
            adRevenueJson.put("ad_network", adInfo.adNetwork)
            adRevenueJson.put("instance_name", adInfo.instanceName)
            adRevenueJson.put("instance_id", adInfo.instanceId)
            adRevenueJson.put("country", adInfo.country)
            adRevenueJson.put("placement", adInfo.placementName)
            adRevenueJson.put("revenue", adInfo.revenue)
            adRevenueJson.put("precision", adInfo.precision)
            adRevenueJson.put("ab", adInfo.ab)
            adRevenueJson.put("segment_name", adInfo.segmentName)
            adRevenueJson.put("encrypted_cpm", adInfo.encryptedCPM)
            adRevenueJson.put("device_ad_mediation_platform", "ironsource_sdk")
        } catch (e: JSONException) {
            LogUtil.logError("UnityUtil", "Failed to generate Tenjin ad revenue JSON: $e")
        }
    }

    fun reportAdImpression(context: Context, adInfo: LevelPlayAdInfo, revenue: Double) {
        // The revenue argument, not adInfo.revenue, is converted once here and shared as the value
        // of both analytics events, each with a fixed USD currency. The JSON payloads carry
        // adInfo.revenue as read.
        val microsValue = PriceConverter.fromMicros(revenue)
        val properties = mapOf(
            "ad_platform" to "IronSource",
            "ad_source" to adInfo.adNetwork,
            "ad_format" to adInfo.adFormat,
            "ad_unit_name" to adInfo.adUnitName,
            "value" to microsValue,
            "currency" to "USD",
        )
        Analytics.logEvent(context, "ad_impression", properties)

        val paramsBundle = Bundle()
        paramsBundle.putString("fb_currency", "USD")
        AppEventTracker.logEventWithBundle(context, "AdImpression", microsValue, paramsBundle)

        val extra = JSONObject()
        fillRevenueFieldsShort(extra, adInfo)
        TiktokTracker.trackAdRevenue(extra)

        val params2 = JSONObject()
        fillRevenueFieldsFull(params2, adInfo)
        val store = DataStore2.applicationInstance
        // The full payload is passed on only when the application store also implements
        // EventTracker; otherwise it is built and dropped.
        if (store is EventTracker) {
            store.setExtraParams(params2)
        }
    }
}
