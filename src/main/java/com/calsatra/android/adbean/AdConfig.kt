/*
 * Carries the per-request state of one ad placement: launch flags, tags, a session id shared
 * across copies, a request id, and the parallel ad bean. A bean attached through
 * withParallelAdBean supplies platform, dynamic unit id, price, load state and the cached ad
 * object. takeCacheObject hands out that object and detaches the bean, and toStatisticBuilder
 * turns the fields into an AdStatisticBean.Builder for reporting. The three copy methods differ in
 * which fields carry over to a new request.
 */
package com.calsatra.android.adbean

import android.view.ViewGroup
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.calsatra.android.ads.AdLoadState
import com.calsatra.android.ads.AdUnits
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads4.AdConfigHolder
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.extension.md5
import com.calsatra.android.extension.orDefault
import com.calsatra.android.store.DataStore2
import java.io.Serializable

class AdConfig(
    val placeId: Int
) : Serializable {

    private var launchMode: Boolean? = null
    private var coldLaunch: Boolean? = null
    var cache: Boolean? = null
        private set
    var tag: String? = null
        private set
    var uvTag: String? = null
        private set
    var userGroupTime: Int = 0

    /**
     * Marked transient, so Java serialization skips it and a deserialized config reads null here.
     */
    @Transient
    private var containerView: ViewGroup? = null

    var startTime: Long = 0
        private set

    /**
     * 此 session 的请求成功加载
     */
    private var parallelAdBean: ParallelAdBean? = null
    /**
     * Read back only through getParallelAdBeanList; none of the getters below look at it.
     */
    private var parallelAdBeanList: List<ParallelAdBean>? = null

    var platform: Int? = null
        private set
    var subPlatform: String? = null
        private set

    /**
     * 本地缓存 Unit Id
     */
    private var localAdUnitIds: List<String> = AdUnits.getAdUnitIds(platform, placeId)

    /**
     * 动态 Unit Id，优先于本地 Unit Id 使用
     */
    private var dynamicAdUnitId: String? = null

    /**
     * A null id makes a fresh one by hashing aid, placeId and the current millis joined by dashes
     * with md5, for example aid-3-<millis> for placeId 3, so calls in different milliseconds get
     * different ids.
     */
    fun withRequestId(requestId: String?): AdConfig {
        if (requestId != null) {
            this.requestId = requestId
        } else {
            val aid = PhoneInfoUser.instance.getAid(DataStore2.getApplicationInstance())
            this.requestId =
                md5(aid + "-" + placeId + "-" + System.currentTimeMillis())
        }
        return this
    }

    fun withColdLaunch(coldLaunch: Boolean?): AdConfig {
        this.coldLaunch = coldLaunch
        return this
    }

    fun withLaunchMode(launchMode: Boolean?): AdConfig {
        this.launchMode = launchMode
        return this
    }

    fun withStartTime(time: Long): AdConfig {
        this.startTime = time;
        return this;
    }

    fun withSubPlatform(subPlatform: String?): AdConfig {
        this.subPlatform = subPlatform
        return this
    }

    fun withTag(tag: String?): AdConfig {
        this.tag = tag
        return this
    }

    fun withUserGroupTime(userGroupTime: Int): AdConfig {
        this.userGroupTime = userGroupTime
        return this
    }

    fun withUvTag(uvTag: String?): AdConfig {
        this.uvTag = uvTag
        return this
    }

    fun withCache(cache: Boolean?): AdConfig {
        this.cache = cache
        return this
    }

    /**
     * 缓存时所在的位置
     */
    var cachePosition: Int? = null

    /**
     * Private, so inside this class cachePosition is only carried forward by copyWithRequest;
     * other code sets it through its public setter.
     */
    private fun withCachePosition(cachePosition: Int?): AdConfig {
        this.cachePosition = cachePosition
        return this
    }

    /**
     * 获取预加载缓存缓存时机
     */
    var cacheTiming: String? = null

    private fun withCacheTiming(cacheTiming: String?): AdConfig {
        this.cacheTiming = cacheTiming
        return this
    }

    /**
     * tag, uvTag and userGroupTime come from the bean lastOrNull returns. If it returns null they become
     * null, null and 0. parallelAdBean and platform are left as they are.
     */
    fun setParallelAdBeanList(cacheParallelAdBeanList: List<ParallelAdBean>) {
        this.parallelAdBeanList = cacheParallelAdBeanList
        val adBeanLast = cacheParallelAdBeanList.lastOrNull()
        this.tag = adBeanLast?.tag
        this.uvTag = adBeanLast?.uvTag
        this.userGroupTime = adBeanLast?.userGroupTime ?: 0
    }

    fun getParallelAdBeanList(): List<ParallelAdBean>? {
        return parallelAdBeanList
    }

    /**
     * Null whenever no bean is attached, including after takeCacheObject clears it.
     */
    val cacheObject: AdConfigHolder?
        get() = parallelAdBean?.adCacheObject

    /**
     * With no bean the receiver is null and orDefault is given NORMAL as the fallback.
     */
    val loadPriority: AdLoadState
        get() = parallelAdBean?.adState.orDefault(AdLoadState.NORMAL)

    /**
     * 广告的 id
     * 可能会使用外部传入，或者动态获取
     */
    val adUnitId: String
        get() = dynamicAdUnitId ?: if (localAdUnitIds.size > 0) localAdUnitIds[0] else ""

    val parallelAdId: String?
        get() = parallelAdBean?.type

    /**
     * 被外部请求的
     */
    fun isParallelReady(): Boolean {
        return parallelAdBean?.isApi ?: false
    }

    /**
     * Compares against enum ordinals, so it follows AdPosition's declaration order; any other
     * placeId returns false.
     */
    fun isParallelCache(): Boolean {
        return placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal || placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal
    }

    /**
     * 并发广告拿过来，准备真正执行的广告
     */
    fun isParallelActive(): Boolean {
        return parallelAdBean?.isSdk ?: false
    }

    fun getParallelAdBean(): ParallelAdBean? {
        return parallelAdBean
    }

    /**
     * 获得广告价格
     */
    val beanPrice: Double
        get() = parallelAdBean?.price.orDefault(0.0)

    /**
     * Stays null until withRequestId is called; copy and copyWithBean never set it.
     */
    var requestId: String? = null
        private set

    var revenue: Double? = null
        private set

    /**
     * The only way to set revenue; no copy method carries it over.
     */
    fun setRevenue(revenue: Double) {
        this.revenue = revenue
    }

    var originPos: Int? = null
        set
    /**
     * When set, toStatisticBuilder reports it as the place id and moves the real placeId into
     * originPos.
     */
    var overridePlaceId: Int? = null
        set

    /**
     * The block is skipped only when the load state is complete and platform is not 107; with an
     * incomplete state it runs whatever the platform, and with a complete state it runs only for
     * platform 107.
     */
    fun runUnlessBlocked(block: () -> Unit) {
        if (this.loadPriority.isComplete) {
            val platform = platform;
            if (platform != null && platform == 107) {
                // 平台为 107 时仍然执行
            } else {
                return; // 已经加载完成，且平台不是 107，直接 return 不执行
            }
        }
        block()
    }

    /**
     * Any exception raised while reading cacheObject is printed and reported as false instead of
     * being thrown.
     */
    fun hasCacheObject(): Boolean {
        try {
            cacheObject as Any?
            return cacheObject != null;
        } catch (e: Exception) {
            e.printStackTrace();
            return false
        }
    }

    /**
     * After this call isParallelReady and isParallelActive return false, beanPrice is 0.0 and
     * loadPriority falls back, while platform and dynamicAdUnitId stay. The cast is unchecked, so
     * T must match the stored object's type.
     */
    fun <T> takeCacheObject(): T {
        // Read before clearing, otherwise the getter would already return null.
        val takeCacheObject = cacheObject;
        clearParallelAdBean();
        return takeCacheObject as T
    }

    private fun clearParallelAdBean() {
        // Nulls the object on the bean itself, so any other holder of the same bean instance also
        // loses it.
        parallelAdBean?.adCacheObject = null
        this.parallelAdBean = null;
    }

    /**
     * A null bean leaves the config unchanged. Otherwise the bean's adUnitId becomes
     * dynamicAdUnitId, which adUnitId prefers over the first local unit id, and its tag, uvTag and
     * userGroupTime replace the current ones.
     */
    fun withParallelAdBean(parallelAdBean: ParallelAdBean?): AdConfig {
        if (parallelAdBean != null) {
            this.parallelAdBean = parallelAdBean
            this.platform = parallelAdBean.platform
            this.dynamicAdUnitId = parallelAdBean.adUnitId
            this.tag = parallelAdBean.tag
            this.uvTag = parallelAdBean.uvTag
            this.userGroupTime = parallelAdBean.userGroupTime
        }
        return this
    }

    /**
     * Starts a new request in the same flow: sessionId, cache, tags, launch flags and start time
     * carry over, while requestId, bean, platform, subPlatform, cache position and timing, revenue
     * and overrides start empty.
     */
    fun copy() : AdConfig {
        return AdConfig(placeId)
            .withCache(cache)
            .withSessionId(sessionId)
            .withTag(tag)
            .withUvTag(uvTag)
            .withUserGroupTime(userGroupTime)
            .withLaunchMode(launchMode)
            .withColdLaunch(coldLaunch)
            .withStartTime(startTime)
    }

    /**
     * Like copy but also keeps cache position, cache timing and subPlatform and passes requestId
     * on; if that is null, withRequestId generates a new one.
     */
    fun copyWithRequest() : AdConfig {
        return AdConfig(placeId)
            .withCache(cache)
            .withCachePosition(cachePosition)
            .withSessionId(sessionId)
            .withTag(tag)
            .withUvTag(uvTag)
            .withUserGroupTime(userGroupTime)
            .withCacheTiming(cacheTiming)
            .withLaunchMode(launchMode)
            .withColdLaunch(coldLaunch)
            .withStartTime(startTime)
            .withSubPlatform(subPlatform)
            .withRequestId(requestId)
    }

    /**
     * Keeps only placeId, tags and the bean; sessionId is the new one made at construction, cache
     * and launch flags are dropped, and a non-null bean overwrites the tags again and sets
     * platform and dynamic unit id.
     */
    fun copyWithBean() : AdConfig {
        return AdConfig(placeId)
            .withTag(tag)
            .withUvTag(uvTag)
            .withUserGroupTime(userGroupTime)
            .withParallelAdBean(parallelAdBean);
    }

    private fun withSessionId(sessionId: String): AdConfig {
        this.sessionId = sessionId
        return this
    }

    /**
     * Without overridePlaceId the event reports placeId with null fromId and originPos. With
     * placeId 7 and overridePlaceId 2 it reports place 2, originPos 7 and fromId cachePosition or
     * else 7. An empty adUnitId, meaning no dynamic id and no local ids, is sent as null.
     */
    fun toStatisticBuilder(eventId: Int): AdStatisticBean.Builder {
        return AdStatisticBean.Builder(eventId)
            .withPlaceId(overridePlaceId ?: placeId)
            .withFromId(if (overridePlaceId == null) null else cachePosition ?: placeId)
            .withOriginPos(if (overridePlaceId == null) null else placeId)
            .withCache(cache)
            .withPlatform(platform)
            .withSubPlatform(subPlatform)
            .withAdUnitId(adUnitId.takeIf { it != "" })
            .withTag(tag)
            .withUvTag(uvTag)
            .withUserGroupTime(userGroupTime)
            .withLaunchMode(launchMode)
            .withColdLaunch(coldLaunch)
    }

    /**
     * AdConfig does not override hashCode, so the leading value is the identity hash that tells
     * instances apart in logs.
     */
    override fun toString(): String {
        return "${hashCode()} AdConfig(userGroupTime=$userGroupTime, placeId=$placeId, sessionId='$sessionId', launchMode=$launchMode, coldLaunch=$coldLaunch, cache=$cache, tag=$tag, uvTag=$uvTag, userGroupTime=$userGroupTime, parallelAdBean=$parallelAdBean, platform=$platform, subPlatform=$subPlatform, localAdUnitId='$localAdUnitIds', dynamicAdUnitId=$dynamicAdUnitId, containerView=$containerView)"
    }

    /**
     * 每个 adConfig 只有一个 sessionId
     * 同 sessionId 出现则认为是一个流程
     */
    var sessionId: String = "$placeId" + "_" + System.currentTimeMillis().hashCode()
        private set

}
