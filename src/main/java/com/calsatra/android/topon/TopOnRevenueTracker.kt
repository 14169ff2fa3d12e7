/*
 * Computes TopOn ad revenue and fans each impression out to several trackers. getRevenue picks a
 * value: for networkFirmId 2 it first tries an eCPM read by reflection from the ad adapter, then
 * falls back to the ad info's ecpm, both passed through PriceConverter.toFen. trackImpression
 * converts a value with PriceConverter.fromMicros and sends the same figure to Analytics,
 * AppEventTracker and TikTok before notifying the application. The object holds no state, and each
 * call stands alone.
 */
package com.calsatra.android.topon

import android.content.Context
import android.os.Bundle
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads.PriceConverter
import com.calsatra.android.analytics.AppEventTracker
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.extension.orDefault
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tiktok.TiktokTracker
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.bridge.ATBaseAdAdapter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaType
import org.json.JSONObject

object TopOnRevenueTracker {
    /**
     * Scans the ad info's class for the first member property whose Java type is exactly
     * ATBaseAdAdapter, opens it with isAccessible and reads it; -1.0 comes back when no such
     * property exists, the value is not an adapter, or reflection throws.
     */
    private fun getReflectEcpm(aTAdInfo: ATAdInfo, adConfig: AdConfig): Double {
        try {
            val aTAdInfoClass = aTAdInfo::class
            var aTBaseAdAdapter: Any? = null
            // Find the property holding the ad adapter to read its tracking eCPM
            @Suppress("UNCHECKED_CAST")
            val member = aTAdInfoClass.memberProperties.find {
                it.returnType.javaType == ATBaseAdAdapter::class.java
            } as KProperty1<ATAdInfo, *>?
            if (member != null) {
                member.isAccessible = true
                aTBaseAdAdapter = member.get(aTAdInfo)
            }
            LogUtil.logDebug("TopOnUtil_${adConfig.placeId}", "getReflectEcpm: aTBaseAdAdapter = $aTBaseAdAdapter")
            if (aTBaseAdAdapter is ATBaseAdAdapter) {
                return aTBaseAdAdapter.trackingInfo.uv()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1.0
    }

    fun getRevenue(aTAdInfo: ATAdInfo?, adConfig: AdConfig): Double {
        LogUtil.logDebug("TopOnUtil_${adConfig.placeId}", "getRevenue: networkFirmId = ${aTAdInfo?.networkFirmId} networkName = ${aTAdInfo?.networkName}")
        if (aTAdInfo != null && aTAdInfo.networkFirmId == 2) {
            val reflectEcpm = getReflectEcpm(aTAdInfo, adConfig)
            LogUtil.logDebug("TopOnUtil_${adConfig.placeId}", "getRevenue: reflectEcpm = $reflectEcpm")
            // Only a positive reflected value wins; the -1.0 sentinel or zero falls through, so
            // -1.0 leads to toFen(aTAdInfo.ecpm).
            if (reflectEcpm > 0) return PriceConverter.toFen(reflectEcpm)
        }
        // Also reached with a null ad info, in which case toFen receives null.
        return PriceConverter.toFen(aTAdInfo?.ecpm)
    }

    fun trackImpression(context: Context, aTAdInfo: ATAdInfo?, value: Double) {
        // Converted once so every tracker below gets the same figure.
        val usdValue = PriceConverter.fromMicros(value)
        
        Analytics.logEvent(
            context, "ad_impression",
            mapOf(
                "ad_platform" to "TopOn",
                "ad_source" to aTAdInfo?.networkName.orDefault(""),
                "ad_format" to aTAdInfo?.format.orDefault(""),
                "ad_unit_name" to aTAdInfo?.placementId.orDefault(""),
                "value" to usdValue,
                "currency" to "USD"
            )
        )

        // The bundle carries only the currency; the amount goes as the separate value argument.
        val facebookBundle = Bundle().apply {
            putString("fb_currency", "USD")
        }
        AppEventTracker.logEventWithBundle(context, "AdImpression", usdValue, facebookBundle)
        
        reportAdRevenue(usdValue, aTAdInfo)

        // Application-level notification
        notifyApplication(aTAdInfo)
    }

    private fun reportAdRevenue(value: Double, aTAdInfo: ATAdInfo?) {
        val json = JSONObject()
        // Scaled back up by a million, e.g. 0.0025 becomes 2500.0.
        json.put("value", value * 1000000)
        json.put("currency_code", "USD")
        json.put("precision", 3)

        json.put("ad_unit_id", aTAdInfo?.placementId.orDefault(""))
        json.put("ad_source_name", aTAdInfo?.networkName.orDefault(""))
        json.put("ad_source_id", aTAdInfo?.adsourceId ?: "")
        json.put("ad_source_instance_name", aTAdInfo?.networkName.orDefault(""))
        json.put("ad_source_instance_id", aTAdInfo?.adsourceId ?: "")
        json.put("mediation_group_name", "Topon_${aTAdInfo?.placementId}")
        json.put("mediation_ab_test_name", "")
        json.put("mediation_ab_test_variant", "")
        json.put("device_ad_mediation_platform", "admob_sdk")
        json.put("ad_format", "interstitial")
        TiktokTracker.trackAdRevenue(json)
    }

    private fun notifyApplication(aTAdInfo: ATAdInfo?) {
        if (aTAdInfo == null) return
        // Requires the stored application instance to implement EventTracker; otherwise the as?
        // cast yields null and nothing is sent.
        val application = DataStore2.applicationInstance
        (application as? EventTracker)?.showAdInfo(aTAdInfo)
    }
}
