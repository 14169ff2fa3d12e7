/*
 * Builds an immutable record of one ad event and renders it as parameter maps for three reporting
 * formats. A Builder collects the fields, build passes it to the constructor, and init copies
 * every field once. Each to*Map call returns a fresh LinkedHashMap, so keys keep insertion order,
 * and mostly leaves out keys whose value is null. The three maps name and encode the same fields
 * differently, for example the cache flag becomes refer text in one and 1 or 2 in another.
 */
package com.calsatra.android.adbean

import android.content.Context
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.orZero

class AdStatisticBean(builder: Builder) {
    val eventId: Int
    val placeId: Int

    /**
     * 展示广告时，这个值用来填写是从哪个广告位播放出来的
     */
    private val fromId: Int?

    /**
     * 显示刚刚请求的广告位
     */
    private val originPos: Int?
    private val cache: Boolean?
    private val time: Long?
    private val value: Double?
    private val platform: Int?
    private val subPlatform: String?
    private val adUnitId: String?
    private val tag: String?
    private val uvTag: String?
    private val userGroupTime: Int
    private val launchMode: Boolean?
    private val coldLaunch: Boolean?

    init {
        // Builder setters are private to Builder, so these values can only come through its with*
        // calls; build does no validation.
        eventId = builder.eventId
        placeId = builder.placeId
        fromId = builder.fromId
        originPos = builder.originPos
        cache = builder.cache
        time = builder.time
        value = builder.value
        platform = builder.platform
        subPlatform = builder.subPlatform
        adUnitId = builder.adUnitId
        tag = builder.tag
        uvTag = builder.uvTag
        userGroupTime = builder.userGroupTime
        launchMode = builder.launchMode
        coldLaunch = builder.coldLaunch
    }

    /**
     * ad_type is labelled for fromId 5 or 6, or marked real-time when fromId is null and platform
     * is set; fromId 7 leaves ad_type out, and so does fromId null with no platform.
     */
    fun toOriginMap(context: Context): MutableMap<String, Any> {
        val paramsMap: MutableMap<String, Any> = LinkedHashMap()
        val fromDesc: String?
        if (fromId != null && fromId == 5) {
            fromDesc = "高价缓存"
        } else if (fromId != null && fromId == 6) {
            fromDesc = "二价缓存"
        } else if (fromId == null && platform != null) {
            fromDesc = "实时"
        } else {
            fromDesc = null
        }
        if (fromDesc != null) {
            paramsMap["ad_type"] = fromDesc
        }

        // Only originPos 1 to 6 have labels; any other value, or null, leaves originPosName out.
        var originPosDesc: String? = null
        if (originPos != null && originPos == 1) {
            originPosDesc = "主界面插屏"
        } else if (originPos != null && originPos == 2) {
            originPosDesc = "home插屏"
        } else if (originPos != null && originPos == 3) {
            originPosDesc = "开始加速"
        } else if (originPos != null && originPos == 4) {
            originPosDesc = "停止加速"
        } else if (originPos != null && originPos == 5) {
            originPosDesc = "高价缓存"
        } else if (originPos != null && originPos == 6) {
            originPosDesc = "二价缓存"
        }
        if (originPosDesc != null) {
            paramsMap["originPosName"] = originPosDesc
        }

        if (platform != null) {
            paramsMap["gb_ad_platform"] = platform
        }
        if (subPlatform != null) {
            paramsMap["sub_platform"] = subPlatform
        }

        if (adUnitId != null) {
            paramsMap["gb_ad_id"] = adUnitId
        }
        if (value != null) {
            paramsMap["value"] = value
        }
        // Tags are always present, written as an empty string when null, unlike the optional keys
        // above.
        paramsMap["ad_tag"] = tag ?: ""
        paramsMap["vpn_uv_tag"] = uvTag ?: ""

        if (coldLaunch != null) {
            // coldLaunch true gives cold and false gives hot; launchMode is not used in this map.
            paramsMap["launch_mode"] = if ((coldLaunch)) "cold" else "hot"
        }
        return paramsMap
    }

    /**
     * placeId goes in raw and is also mapped to a type through
     * Analytics.EventNames.getPositionType.
     */
    fun toPositionMap(context: Context): MutableMap<String, Any> {
        val paramsMap: MutableMap<String, Any> = LinkedHashMap()
        paramsMap["ad_position"] = placeId
        paramsMap["type"] = Analytics.EventNames.getPositionType(placeId)
        if (platform != null) {
            paramsMap["ad_platform"] = platform
        }
        // Only an explicit true counts as self_cache; null and false both report request.
        if (java.lang.Boolean.TRUE == cache) {
            paramsMap["refer"] = "self_cache"
        } else {
            paramsMap["refer"] = "request"
        }
        if (time != null) {
            // Long division truncates, so a time of 2500 ms gives 2 seconds.
            paramsMap["cache_duration"] = time.orZero() / 1000
        }
        if (value != null) {
            paramsMap["value"] = value
        }
        if (adUnitId != null) {
            paramsMap["adunit_id"] = adUnitId
        }
        // vpn_tag and ad_tag both carry tag.
        paramsMap["vpn_tag"] = tag ?: ""

        paramsMap["ad_tag"] = tag ?: ""
        paramsMap["vpn_uv_tag"] = uvTag ?: ""
        // Any non-zero userGroupTime, negative included, counts as new and is also sent as
        // user_group_time.
        paramsMap["user_group"] = if (userGroupTime != 0) "new" else "normal"
        if (userGroupTime != 0) {
            paramsMap["user_group_time"] = userGroupTime
        }
        if (subPlatform != null) {
            paramsMap["sub_platform"] = subPlatform
        }
        return paramsMap
    }

    /**
     * placeId is mapped to a fixed log position by comparing against AdPosition ordinals; a
     * placeId that matches none of them is logged as an empty string, so ad_position holds either
     * an Int or a String.
     */
    fun toStatMap(context: Context): MutableMap<String, Any> {
        val paramsMap: MutableMap<String, Any> = LinkedHashMap()
        var logPlaceId: Any = ""
        if (placeId == AdPosition.AD_I_APP_OPEN.ordinal) {
            logPlaceId = 1
        } else if (placeId == AdPosition.AD_I_CONNECTED.ordinal) {
            logPlaceId = 2
        } else if (placeId == AdPosition.AD_DISCONNECT_VPN.ordinal) {
            logPlaceId = 4
        } else if (placeId == AdPosition.AD_I_APP_RESUME.ordinal) {
            logPlaceId = 6
        } else if (placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal) {
            logPlaceId = 7
        } else if (placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal) {
            logPlaceId = 8
        } else if (placeId == AdPosition.AD_I_CACHE_POOL.ordinal
            || placeId == AdPosition.AD_I_CACHE_POOL_HIGH.ordinal
            || placeId == AdPosition.AD_I_CACHE_POOL_MED.ordinal
            || placeId == AdPosition.AD_I_CACHE_POOL_LOW.ordinal
        ) {
            // All four cache pool positions share 7 with AD_I_PARALLEL_CACHE, so this map cannot
            // tell them apart.
            logPlaceId = 7
        }
        paramsMap["ad_position"] = logPlaceId

        if (platform != null) {
            paramsMap["platform"] = platform
        }
        if (cache != null) {
            // true encodes as 2 and false as 1; null omits is_cache.
            paramsMap["is_cache"] = if ((cache)) 2 else 1
        }
        if (time != null) {
            // Sent in milliseconds, whereas cache_duration in toPositionMap is in seconds.
            paramsMap["time_gap"] = time
        }
        if (value != null) {
            paramsMap["value"] = value
        }
        if (adUnitId != null) {
            paramsMap["ad_unit_id"] = adUnitId
        }
        // Here null tags are omitted instead of being written as empty strings.
        if (tag != null) {
            paramsMap["ad_tag"] = tag
        }
        if (uvTag != null) {
            paramsMap["uv_tag"] = uvTag
        }
        if (userGroupTime != 0) {
            paramsMap["user_group_time"] = userGroupTime
        }
        if (subPlatform != null) {
            paramsMap["sub_platform"] = subPlatform
        }
        // launchMode false encodes as 1 and true as 2; coldLaunch is not used in this map.
        if (launchMode != null) {
            paramsMap["mode"] =
                if (!launchMode) 1 else 2
        }
        return paramsMap
    }

    /**
     * Every field starts null except placeId and userGroupTime, which start at 0; each with* call
     * overwrites the earlier value, so the last call wins.
     */
    class Builder(val eventId: Int) {
        var placeId: Int = 0
            private set
        var fromId: Int? = null
            private set
        var originPos: Int? = null
            private set
        var cache: Boolean? = null
            private set
        var time: Long? = null
            private set
        var value: Double? = null
            private set
        var platform: Int? = null
            private set
        var subPlatform: String? = null
            private set
        var adUnitId: String? = null
            private set
        var tag: String? = null
            private set
        var uvTag: String? = null
            private set
        var userGroupTime: Int = 0
            private set
        var launchMode: Boolean? = null
            private set
        var coldLaunch: Boolean? = null
            private set

        /**
         * Stores elapsed time as now minus startLoadTime in ms, so a start of 1000 at now 3500
         * gives 2500. Null leaves any earlier time in place, whereas withTimeGap(null) clears it.
         */
        fun withStartLoadTime(startLoadTime: Long?): Builder {
            if (startLoadTime != null) {
                this.time = System.currentTimeMillis() - startLoadTime
            }
            return this
        }

        fun withTimeGap(gapTime: Long?): Builder {
            this.time = gapTime
            return this
        }

        fun withUserGroupTime(userGroupTime: Int): Builder {
            this.userGroupTime = userGroupTime
            return this
        }

        fun withUvTag(uvTag: String?): Builder {
            this.uvTag = uvTag
            return this
        }

        /**
         * Takes a non-null Double, so once set the value cannot be reset to null through the
         * builder.
         */
        fun withValue(value: Double): Builder {
            this.value = value
            return this
        }

        fun build(): AdStatisticBean {
            return AdStatisticBean(this)
        }

        fun withAdUnitId(adUnitId: String?): Builder {
            this.adUnitId = adUnitId
            return this
        }

        fun withFromId(fromId: Int?): Builder {
            this.fromId = fromId
            return this
        }

        fun withCache(cache: Boolean?): Builder {
            this.cache = cache
            return this
        }

        fun withColdLaunch(coldLaunch: Boolean?): Builder {
            this.coldLaunch = coldLaunch
            return this
        }

        fun withLaunchMode(launchMode: Boolean?): Builder {
            this.launchMode = launchMode
            return this
        }

        fun withOriginPos(originPos: Int?): Builder {
            this.originPos = originPos
            return this
        }

        fun withPlaceId(placeId: Int): Builder {
            this.placeId = placeId
            return this
        }

        fun withPlatform(platform: Int?): Builder {
            this.platform = platform
            return this
        }

        fun withSubPlatform(subPlatform: String?): Builder {
            this.subPlatform = subPlatform
            return this
        }

        fun withTag(tag: String?): Builder {
            this.tag = tag
            return this
        }
    }

    /**
     * originPos is not included in the text.
     */
    override fun toString(): String {
        return "AdStatisticBean(eventId=$eventId, placeId=$placeId, fromId=$fromId, cache=$cache, time=$time, value=$value, platform=$platform, subPlatform=$subPlatform, adUnitId=$adUnitId, tag=$tag, uvTag=$uvTag, userGroupTime=$userGroupTime, launchMode=$launchMode, coldLaunch=$coldLaunch)"
    }
}
