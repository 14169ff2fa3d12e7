package com.calsatra.android.adevent

import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.advalue.AdValueStatisticBean
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.analytics3.EventNames

/**
 * Map AdPosition → event key via EventNames.
 * Keys other than the app-resume one are recorded in EventNames.adPositionEvents.
 */
fun AdPosition.adTypeToKey(): String = when (this) {
    AdPosition.AD_I_APP_RESUME -> EventNames.adResumeEvent
    else -> {
        // The ordinal is appended as text, for example ordinal 3 gives the prefix plus "3".
        // Reordering AdPosition changes the keys.
        val key = EventNames.adPositionEventPrefix + this.ordinal
        EventNames.adPositionEvents.add(key)
        key
    }
}

fun AdValueStatisticBean.toAnalyticsParams(): Map<String, Any> = mapOf(
    "currency" to currency,
    "precision" to precision,
    "value" to value.toDouble() / 1_000_000.0,
    Analytics.platformKey to platform,
    "ad_unit_id" to adUnitId,
    "ad_name" to posName,
    Analytics.positionKey to scenePos.ordinal
)
