/*
 * Uploads ad statistic events, but only for a fixed set of placements. Each event becomes one
 * statistics bean with primary key 141000 and the event ID, plus the bean's fields as a JSON
 * string. isTrackedPlace is the filter, and trackEvent applies it before anything is built.
 */
package com.calsatra.android.ads

import android.content.Context
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.extension.launch
import com.calsatra.android.extension.toJsonObject
import com.calsatra.android.adbean.AdStatisticBean
import com.calsatra.android.v4.StatisticsBuilder

/**
 * 广告统计事件上报
 *
 * 仅当广告位ID在列表中时上报
 * priKey1 = 141000
 * priKey2 = 事件ID (AdStatisticBean.eventId)
 * stringKey1 = JSON格式的字段键值对
 */
object AdStatisticTracker {

    /** 需要统计上报的广告位 placeId 列表（AdPosition.ordinal） */
    private val TRACKED_PLACE_IDS = listOf(
        AdPosition.AD_I_APP_OPEN.ordinal,
        AdPosition.AD_I_APP_RESUME.ordinal,
        AdPosition.AD_I_CONNECTED.ordinal,
        AdPosition.AD_DISCONNECT_VPN.ordinal,
        AdPosition.AD_I_PARALLEL_CACHE.ordinal,
        AdPosition.AD_I_PARALLEL_CACHE_2.ordinal,
        AdPosition.AD_I_CACHE_POOL.ordinal,
        AdPosition.AD_I_CACHE_POOL_HIGH.ordinal,
        AdPosition.AD_I_CACHE_POOL_MED.ordinal,
        AdPosition.AD_I_CACHE_POOL_LOW.ordinal
    )

    /**
     * 判断广告位是否需要统计
     */
    fun isTrackedPlace(placeId: Int): Boolean {
        // placeId is matched against AdPosition ordinals, so reordering or inserting enum
        // constants changes which placements count as tracked.
        return TRACKED_PLACE_IDS.contains(placeId)
    }

    /**
     * 上报广告统计事件
     *
     * - priKey1: 141000
     * - priKey2: 事件ID
     * - stringKey1: JSON格式的字段键值对
     */
    fun trackEvent(context: Context, adStatisticBean: AdStatisticBean) {
        // Events for untracked placements return here, before any launch or statistics work
        // starts.
        if (!isTrackedPlace(adStatisticBean.placeId)) return

        // The bean is built and uploaded inside the launch helper, so the threading and the timing
        // of the upload follow that helper.
        launch {
            StatisticsBuilder.create()
                .newBean()
                .withPriKey1(141000)
                .withPriKey2(adStatisticBean.eventId)
                .withStringKey1(adStatisticBean.toStatMap(context).toJsonObject().toString())
                .uploadImmediate(context)
        }
    }
}
