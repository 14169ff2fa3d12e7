/*
 * Holds a fixed table that maps ad positions, keyed by AdPosition ordinal, to ordered lists of
 * platform ids, and turns those lists into org.json arrays for callers.
 */
package com.galtenor.kxqp.ads.util

import com.google.gson.annotations.SerializedName
import com.calsatra.android.ads3.AdPosition
import org.json.JSONArray

object NewAdConfigUtil {
    /**
     * Keys are enum ordinals, so reordering AdPosition's constants changes which entry a placeId
     * matches.
     */
    val supportBeans: List<SupportBean> = listOf(
        SupportBean(AdPosition.AD_I_APP_OPEN.ordinal, listOf(107, 102, 9)),
        SupportBean(AdPosition.AD_I_APP_RESUME.ordinal, listOf(9, 102, 107)),
        SupportBean(AdPosition.AD_I_CONNECTED.ordinal, listOf(107, 102, 9)),
        SupportBean(AdPosition.AD_DISCONNECT_VPN.ordinal, listOf(9, 102, 107)),
        SupportBean(AdPosition.AD_I_PARALLEL_CACHE.ordinal, listOf(9, 102, 107)),
        SupportBean(AdPosition.AD_I_PARALLEL_CACHE_2.ordinal, listOf(9, 102, 107))
    )

    /**
     * 获取默认的广告平台列表
     */
    fun getDefaultPlatforms(): JSONArray {
        return JSONArray(listOf(102, 107))
    }

    /**
     * 根据广告位ID获取广告聚合平台
     *
     * @param placeId 广告ID
     * @return 广告聚合平台
     */
    fun getPlatformsByPlaceId(placeId: Int): JSONArray {
        // Only the first match counts; an unknown placeId yields a null list, which Android's
        // JSONArray(Collection) turns into an empty array.
        val supportBean = supportBeans.firstOrNull { it.placeId == placeId }
        return JSONArray(supportBean?.platforms)
    }

    class SupportBean(
        @SerializedName("placeId")
        val placeId: Int,
        @SerializedName("platforms")
        val platforms: List<Int>
    )

}
