/*
 * Serves full-screen ads for app positions, either from parallel cache pools or through a fresh
 * parallel fetch, and keeps those pools stocked. loadAdWithCache borrows a cached ad, trying the
 * primary pool and then the secondary one, and shows it after an optional delay; when both pools
 * are empty it tells the caller to load directly. fetchSplashAd checks preconditions, may answer
 * from the primary pool, and otherwise runs ParallelAdManager.fetchParallel, whose losing bids
 * fetchParallelAds and addFailedBiddingToCache spread into pools. requestCache refills a pool at
 * most once at a time per position, guarded by that position's cacheFlag. The load and show
 * overrides build presenters from factories and report statistics, with two 5-second timers around
 * each show.
 */
package com.calsatra.android.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.CallCounter
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.adplace.AdPlaceKeys
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.AdShowController
import com.calsatra.android.ads3.OnShowAdCompleteListener
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.ads4.AdCache
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.ads4.ParallelAdProvider
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.delaySchedule
import com.calsatra.android.extension.launchMain
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.prefs.SpStores
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Singleton with no mutable fields of its own; pool contents live in CacheRegistry, refill guards
 * in AdPosition.cacheFlag, and failure counters in the ADSWITCHERTIME preference file.
 */
object SplashAdManager  : ParallelAdProvider<AdPresenter, AdCallback>() {

    /**
     * Log tags are built as TAG + "_" + placeId or sessionId, so one place's or one session's flow
     * can be filtered out.
     */
    private const val TAG = "AdManagerOfSplash"

    override val tag: String
        get() = TAG

    /**
     * 计算广告超时时长（毫秒）：由广告位规则的 stoptime 与 30 秒得出，再加 10 秒。
     */
    fun computeTimeout(placeId: Int): Long {
        // An index outside AdPosition yields UNKNOWN. Worked values: no rule gives 0 + 10000 =
        // 10000 ms, stoptime 8000 gives 18000 ms, and stoptime 45000 is capped to 30000, giving
        // 40000 ms.
        val rule = findAdRules(AdPosition.values().getOrElse(placeId) { AdPosition.UNKNOWN })
        val configTimeout = (rule?.stoptime ?: 0L).coerceAtMost(30000L)
        return configTimeout + 10000
    }

    /**
     * Callback contract: onDirectLoadAd(false) means the caller must not load an ad itself, and
     * onDirectLoadAd(true) means no cache was borrowed and the caller should load. On a cache hit,
     * onNext and onCancel are not called here; they are handed to CacheShowListener instead.
     */
    @JvmStatic
    fun loadAdWithCache(
        activity: Activity,
        placeId: Int,
        onNext: () -> Unit={},
        onCancel: () -> Unit={},
        onDirectLoadAd: (directLoad: Boolean) -> Unit = {},
        onCacheAvailable: () -> Unit = {},
        config: AdConfig?
    ) {
        // getOrElse maps a negative or too-large placeId to UNKNOWN instead of throwing.
        val actualPlaceId = AdPosition.values().getOrElse(placeId) { AdPosition.UNKNOWN }

        // Only the disconnect-VPN position goes through AdGate first. A non-null result means the
        // gate took the show, so the caller proceeds with onNext, is told not to load, and no pool
        // is touched.
        if (placeId == AdPosition.AD_DISCONNECT_VPN.ordinal) {
            AdSdkFactory.getAdSdk().onAdRewarded(placeId, config)
            val showAd = AdGate.tryShowAd(activity, actualPlaceId, config)
            if (showAd != null) {
                onNext()
                onDirectLoadAd(false)
                return
            }
            AdSdkFactory.getAdSdk().onMutualFrequencyCheckPassed(placeId, config)
        }

        AdSdkFactory.getAdSdk().onAdOpened(actualPlaceId.ordinal, config)

        // The Ref holders act as mutable out-parameters: borrowCache fills them, and the delayed
        // showCachedAd lambda later reads the same instances.
        val adCache = Ref.ObjectRef<AdCache<AdPresenter>?>()
        val isCacheBorrowed = Ref.BooleanRef()

        // Try primary cache pool
        borrowCache(
            placeId,
            config,
            adCache,
            isCacheBorrowed,
            actualPlaceId,
            activity,
            AdPosition.AD_I_PARALLEL_CACHE,
            1
        )

        // Fallback try secondary cache pool
        if (adCache.element == null) {
            // The secondary pool is polled only when the primary one returned nothing. retryIndex
            // 2 marks this second attempt in the retry and check reports.
            borrowCache(
                placeId,
                config,
                adCache,
                isCacheBorrowed,
                actualPlaceId,
                activity,
                AdPosition.AD_I_PARALLEL_CACHE_2,
                2
            )
        }

        // If cache is available, try show cached ad asynchronously
        if (adCache.element != null) {
            // The code assumes a borrowed cache carries a config; a null config throws at the `!!`
            // below.
            val cache = adCache.element!!
            val cacheConfig = cache.config!!

            // set custom delay for resume app scenario
            val showDelayMs = if (placeId == AdPosition.AD_I_APP_RESUME.ordinal) TimeUnit.SECONDS.toMillis(2L) else 0L

            adCache.element?.config?.overridePlaceId = placeId

            // Both reports carry the cache's config, whose overridePlaceId now names the
            // requesting place rather than the pool.
            AdSdkFactory.getAdSdk().onAdBegin(placeId, adCache.element?.config)
            AdSdkFactory.getAdSdk().onBidWon(placeId, adCache.element?.config)
            // The caller learns synchronously that a cache exists. The show itself is posted to
            // run 2000 ms later for AD_I_APP_RESUME, and with no delay for every other place.
            onCacheAvailable()

            // Try show cached ad asynchronously
            ThreadUtils.postDelayed(
                { showCachedAd(activity,cacheConfig,placeId,actualPlaceId,adCache,onDirectLoadAd,onCancel,onNext,isCacheBorrowed) },
                showDelayMs
            )
            // Returning here keeps the direct-load signal below from firing after a cache was
            // borrowed.
            return
        }

        // 如果上面走了缓存 此处永远不会执行
        onNext()
        // true means neither pool had a loaded ad, so the caller must request one itself.
        onDirectLoadAd(true)
    }

    /** 从指定缓存池借缓存。*/
    private fun borrowCache(
        placeId: Int,
        config: AdConfig?,
        adCache: Ref.ObjectRef<AdCache<AdPresenter>?>,
        isCacheBorrowed: Ref.BooleanRef,
        actualPlaceId: AdPosition,
        activity: Activity,
        poolPosition: AdPosition,
        retryIndex: Int
    ) {
        LogUtil.logDebug(tag + "_" + placeId, "Attempting to borrow cache for placeId = $placeId")
        // Sent before polling, whatever the outcome; retryIndex is 1 for the primary pool and 2
        // for the secondary.
        AdSdkFactory.getAdSdk().onAdRetry(placeId, config, retryIndex)
        val cacheManager = CacheRegistry.getCacheForPlace(poolPosition.ordinal)
        // A position with no registered pool gives null, which is handled exactly like an empty
        // pool.
        adCache.element = cacheManager?.pollBestCache()
        // Overwritten on every call, so after a secondary attempt it reflects only that pool.
        isCacheBorrowed.element = adCache.element != null
        LogUtil.logDebug(
            tag + "_" + placeId,
            "adCache from ${poolPosition.name} = ${adCache.element}, isBorrowed = ${isCacheBorrowed.element}"
        )

        if (adCache.element != null) {
            LogUtil.logDebug(
                tag + "_" + adCache.element?.config?.placeId,
                "flow_205_8, \uD83E\uDEF4 $placeId loadCache: borrowed adCache = ${adCache.element?.config?.getParallelAdBean()}"
            )
            // overridePlaceId marks the borrower. Later show reports use it as ad_position and
            // keep config.placeId, the cache's own place, as originPos. userGroupTime is copied
            // from the request, or 0 without one.
            adCache.element?.config?.overridePlaceId = placeId
            adCache.element?.config?.userGroupTime = config?.userGroupTime ?: 0
            AdSdkFactory.getAdSdk().onAdCheck(placeId, adCache.element?.config, retryIndex)
            AdSdkFactory.getAdSdk().onAdBorrowed(
                actualPlaceId.ordinal, "cache_pool", config,
                adCache.element?.config?.placeId.orZero()
            )
            LogUtil.logDebug(tag + "_" + placeId, "Borrowed adCache successfully.")
        } else {
            LogUtil.logDebug(tag + "_" + placeId, "No cache found in ${poolPosition.name}. Borrowing failed.")
            // An empty pool immediately asks for a refill of that pool with timing "borrow_no";
            // requestCache drops the request if a fetch for that pool is already flagged.
            requestCache(activity, poolPosition.ordinal, "borrow_no")
        }

        // Reported on both outcomes: "Yes"/"-" after a borrow, "No"/"no_cache" when the pool was
        // empty.
        AdSdkFactory.getAdSdk().reportAdRefer(
            actualPlaceId.ordinal,
            "-",
            if (isCacheBorrowed.element) "Yes" else "No",
            if (isCacheBorrowed.element) "-" else "no_cache",
            "No",
            poolPosition.ordinal,
            config
        )
    }

    /** 展示借到的缓存广告：当前页面可见且检查通过时展示，否则上报跳过并将缓存状态置回 LOADED。*/
    private fun showCachedAd(
        activity: Activity,
        cacheConfig: AdConfig,
        placeId: Int,
        actualPlaceId: AdPosition,
        adCache: Ref.ObjectRef<AdCache<AdPresenter>?>,
        onDirectLoadAd: (directLoad: Boolean) -> Unit,
        onCancel: () -> Unit,
        onNext: () -> Unit,
        isCacheBorrowed: Ref.BooleanRef
    ) {
        // Visibility is checked on the SDK's current top activity, not on the activity that asked
        // for the ad.
        val topActivity = AdSdkFactory.getAdSdk().currentActivity
        val canShow = topActivity?.window?.decorView?.visibility == View.VISIBLE

        // The show runs only if the top window's decor view is VISIBLE and the top activity is not
        // on the SDK's exclusion list; the passed activity is the one used for showing.
        if (canShow && !AdSdkFactory.getAdSdk().isActivityExcluded(topActivity)) {
            show(activity, cacheConfig, CacheShowListener(placeId, onCancel, onNext, activity,cacheConfig,isCacheBorrowed))
        } else {
            // "not_visible" takes priority: an invisible window is reported as such even if the
            // activity would also be excluded.
            Analytics.logEvent(
                DataStore2.getApplicationInstance(), "vpn_skip_show_ad", mapOf<String, Any>(
                    "reason" to if (!canShow) "not_visible" else "not_legal",
                    "ad_position" to placeId,
                    "pos_name" to actualPlaceId.name,
                    "topPage" to topActivity?.javaClass?.simpleName.nullToDash(),
                    "ad_type" to Analytics.adTypeName(
                        placeId
                    ),
                    "time" to if (!canShow) "invisible" else "not_legal"
                )
            )
            adCache.element?.state = AdCacheState.LOADED
        }
        // Runs in both branches, so after a borrow the caller never loads directly, even when the
        // show was skipped.
        onDirectLoadAd(false)
    }

    /**
     * Distributes parallel bid results. adCache loads the winner, then up to realCount - 1
     * runner-ups become new caches. Remaining beans replace pool entries they outbid, and
     * leftovers go to AdCacheManager.createAndAddCache. Example: others = [5, 3, 2, 1] in
     * descending order with realCount 3 adds 5 and 3. If the first pool entry holds a bean below
     * 2, it is removed and re-added through createAndAddCache, and 2 takes its place. 1 then goes
     * to the overflow path.
     */
    fun fetchParallelAds(
        placeId: Int,
        cacheManager: AdCacheManager<AdCache<AdPresenter>>,
        realCount: Int,
        adCache: AdCache<AdPresenter>,
        originConfig_: AdConfig,
        updateConfig: AdConfig,
        others: List<ParallelAdBean>?
    ) {
        // Without a pool for placeId nothing happens at all, not even loading the winner.
        // cacheList is a sorted snapshot of loaded caches; removing from it does not change the
        // pool.
        val cacheList =
            CacheRegistry.getCacheForPlace(placeId)?.let { pool ->
                pool.getLoadedCaches().sortedWith(CacheSortComparator()).toMutableList()
            } ?: return

        // Extra caches are created only if the winner loaded under loadIfValid and there are other
        // beans.
        val onParallelAdLoaded = adCache.loadIfValid(updateConfig)

        // ParallelAdBean is comparable, so this orders the beans from highest to lowest. That
        // ordering is why index 0 is taken first and why firstOrNull below finds the highest bean
        // that still wins.
        val cloneList = others?.sortedDescending()?.toMutableList()

        LogUtil.logDebug(
            tag + "_" + placeId + "_" + updateConfig.sessionId,
            "flow_205_8, \u2462 cache: fetchParallel over adCacheObject = ${updateConfig.cacheObject}," +
                    "onParallelAdLoaded = $onParallelAdLoaded\n" +
                    " updateConfig = $updateConfig,\n" +
                    " sortedOthers = ${cloneList?.joinToString("\n") },\n" +
                    " cacheListSorted = ${cacheList.joinToString { describeCacheAd(it) }}")

        if (onParallelAdLoaded && !cloneList.isNullOrEmpty()) {
            // realCount 3 allows 2 extra caches. For realCount 1 or 0 the count is 0 or -1, and
            // repeat runs zero times.
            val restCount = realCount - 1
            LogUtil.logDebug(
                tag + "_" + placeId + "_" + updateConfig.sessionId,
                "flow_205_8, \u2463 cache: fetchParallel over left count:$restCount"
            )
            // 创建新的adcache对象，加入到缓存池
            repeat(restCount) {
                // Fewer beans than restCount simply stops adding; it is not an error.
                if (cloneList.isNotEmpty()) {
                    val topAd = cloneList.removeAt(0)
                    // Each extra cache is a fresh empty clone of adCache, loaded with a copied
                    // request config that carries the bean.
                    val adcache = adCache.createEmpty()
                    adcache.onAdLoaded(updateConfig.copyWithRequest().withParallelAdBean(topAd))
                    val cacheAdded = cacheManager.addCache(adcache)
                    LogUtil.logDebug(
                        tag + "_" + placeId + "_" + updateConfig.sessionId,
                        "flow_205_8, \u2464 cache: fetchParallel over add ParallelAdBean($topAd) to cache,success:$cacheAdded"
                    )
                }
            }

            LogUtil.logDebug(
                tag + "_" + placeId + "_" + updateConfig.sessionId,
                "flow_205_8, \u2465 cache: fetchParallel over sortedOthers:${cloneList.joinToString("\n")}\n" +
                        " cacheListSorted:${cacheList.joinToString { describeCacheAdLine(it) }}"
            )

            // 用剩余列表中更高价的广告替换缓存池中的低价缓存，被替换的缓存移入二级缓存
            while (cloneList.isNotEmpty() && cacheList.isNotEmpty()) {
                // The snapshot is consumed from the front, one entry per iteration, so the loop
                // ends once either list runs out.
                val minCache = cacheList.removeAt(0)
                // An entry without a bean is skipped after being removed from the snapshot, so the
                // loop still advances.
                val bean = minCache.config?.getParallelAdBean() ?: continue
                // Picks the highest remaining bean that beats the pool entry; none means the entry
                // stays in the pool.
                val callback = cloneList.firstOrNull { it > bean }
                if (callback != null) {
                    val removed = cacheManager.removeCache(minCache)
                    LogUtil.logDebug(
                        tag + "_" + placeId + "_" + updateConfig.sessionId,
                        "flow_205_8, \u2466 cache: fetchParallel over remove minCache ParallelAdBean($bean) from cache,success:$removed"
                    )
                    // The displaced entry's bean is not dropped: it is rebuilt and passed on
                    // through createAndAddCache.
                    AdCacheManager.createAndAddCache(updateConfig, bean, cacheManager, "将移除的缓存添加到二级缓存中")
                    LogUtil.logDebug(
                        tag + "_" + placeId + "_" + updateConfig.sessionId,
                        "flow_205_8, \u2466+ cache: fetchParallel over add removed minCache ParallelAdBean($bean) to second cache"
                    )

                    val biggerCache = adCache.createEmpty()
                    biggerCache.onAdLoaded(updateConfig.copyWithRequest().withParallelAdBean(callback))
                    // Removing the used bean ensures each bean fills at most one cache.
                    cloneList.remove(callback)
                    val cacheAdded = cacheManager.addCache(biggerCache)
                    LogUtil.logDebug(
                        tag + "_" + placeId + "_" + updateConfig.sessionId,
                        "flow_205_8, \u2467 cache: fetchParallel over add bigger ParallelAdBean($callback) to cache,success:$cacheAdded"
                    )
                }
            }

            // Beans that beat no pool entry are all handed to createAndAddCache rather than
            // discarded.
            cloneList.forEach {
                AdCacheManager.createAndAddCache(updateConfig, it, cacheManager, "竞价失败剩余的广告添加到溢出缓存中")
                LogUtil.logDebug(
                    tag + "_" + placeId + "_" + updateConfig.sessionId,
                    "flow_205_8, \u2467+ cache: fetchParallel over add sortedOthers left bean($it) to second cache."
                )
            }

            cloneList.clear()
        }
    }

    /**
     * A missing config or bean prints as "null" through Kotlin's nullable toString.
     */
    private fun describeCacheAd(it: AdCache<AdPresenter>): CharSequence {
        return (it.config?.getParallelAdBean()).toString() + "\n"
    }

    private fun describeCacheAdLine(it: AdCache<AdPresenter>): CharSequence {
        return (it.config?.getParallelAdBean()).toString() + "\n"
    }

    /**
     * onNext gets a ready config from the primary pool, the winning config of a fresh fetch, or
     * null through the precondition listener.
     */
    @JvmStatic
    fun fetchSplashAd(
        context: Context,
        placeId: Int,
        onNext: (config: AdConfig?) -> Unit,
        config: AdConfig,
        addonLoad: Boolean = false
    ) {
        // The config is marked as not coming from a cache before any path uses it.
        config.withCache(false)

        LogUtil.logDebug(tag + "_" + placeId, "fetchSplashAd: 1")

        // An add-on load skips preconditions, reporting and the pool check, going straight to
        // refill scheduling and the fetch.
        if (!addonLoad) {
            AdSdkFactory.getAdSdk().onAdRewarded(placeId, config)

            // If preconditions fail, this listener answers the caller with null.
            val onResultNotShow = OnShowAdCompleteListener { onNext.invoke(null) }

            val adPosition = AdPosition.values().getOrElse(placeId) { AdPosition.UNKNOWN }
            val canLoad = AdShowController.checkPreconditions(
                onResultNotShow, context, adPosition,config
            )
            // A failed check returns without calling onNext here; any answer comes through the
            // listener.
            if (!canLoad) return

            AdSdkFactory.getAdSdk().onAppForeground()
            AdSdkFactory.getAdSdk().onMutualFrequencyCheckPassed(placeId, config)
            AdSdkFactory.getAdSdk().onAdOpened(placeId, config)

            // Only the connected and app-open positions try the primary pool before fetching; a
            // hit returns its config with no network fetch.
            if (placeId == AdPosition.AD_I_CONNECTED.ordinal
                || placeId == AdPosition.AD_I_APP_OPEN.ordinal) {
                AdSdkFactory.getAdSdk().onAdRetry(placeId, config, 1)
                val cachePosition = AdPosition.AD_I_PARALLEL_CACHE
                val cacheManager = CacheRegistry.getCacheForPlace(cachePosition.ordinal)
                val cache = cacheManager?.pollBestCache()
                val hasCache = cache != null
                AdSdkFactory.getAdSdk().reportCacheCheck(
                    placeId, cachePosition.ordinal,
                    if (hasCache) "Yes" else "No",
                    if (hasCache) "-" else "no_cache",
                    "No",
                    config
                )
                if (hasCache) {
                    val cacheConfig = cache?.config
                    cacheConfig?.overridePlaceId = placeId
                    AdSdkFactory.getAdSdk().onAdCheck(placeId, cacheConfig, 1)
                    // Returning skips the cold-launch refill and the fetch, so a cache hit starts
                    // neither.
                    onNext.invoke(cache?.config)
                    return
                }
                // A miss triggers a refill ("check_no") and then falls through to a fresh fetch.
                requestCache(context, cachePosition.ordinal, "check_no")
            }
        }

        // The cold-launch refill is scheduled 500 ms later for app open, both after a pool miss
        // and on add-on loads.
        if (placeId == AdPosition.AD_I_APP_OPEN.ordinal) {
            delaySchedule(500L) {
                coldLaunchCache(context)
            }
        }

        SpStores.boolState.updateValue(true)

        if (placeId == 1 || placeId == 3) {
            config.withLaunchMode(CallCounter.isNotFirstCall())
        }

        // If no Activity is found in the context chain, nothing is fetched and onNext is never
        // called.
        findActivity(context)?.also {
            AdSdkFactory.getAdSdk().onAdLoadSuccess(placeId, config)
            ParallelAdManager.getInstance().fetchParallel(it, config, addonLoad) {
                    adCacheObject, parallelAdList ->

                LogUtil.logDebug(tag + "_" + config.sessionId,"fetchSplashAd: fetchParallel over " +
                        "adCacheObject = ${adCacheObject.cacheObject}")

                // The winner goes to the caller first; only then is the first remaining bean
                // considered for an extra cache.
                onNext.invoke(adCacheObject)

                var tryAdCache = parallelAdList?.getOrNull(0)

                // Only users who fail the VIP check get the extra cache; addFailedBiddingToCache
                // repeats the same test.
                if (!DataStore2.isVipCheckPassed) {
                    tryAdCache?.let {
                        val callback = adCacheObject.copyWithRequest().withParallelAdBean(
                            it
                        )
                        addFailedBiddingToCache(callback)
                    } ?: run {
                            LogUtil.logDebug(
                                tag + "_" + config.sessionId, "fetchSplashAd2, " +
                                        "No parallelAdBean available for extra cache"
                            )
                        }
                }
            }
        }
    }

    private fun coldLaunchCache(context: Context) {
        requestCache(
            context,
            AdPosition.AD_I_PARALLEL_CACHE.ordinal,
            "cold_launch"
        )
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears. For an Application, its base
     * context is not a wrapper, so the loop ends and null is returned.
     */
    private fun findActivity(context: Context): Activity? {
        var ctx = context as Any?
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx // Found the Activity
            } else {
                ctx = ctx.baseContext // Check the base context
            }
        }
        return null // No Activity found
    }

    /**
     * Only logs the latch's current count; it neither waits on nor counts down the latch.
     */
    fun logParallelRequesting(placeId: Int, countDownLatch: CountDownLatch) {
        LogUtil.logDebug(
            tag + "_" + placeId,
            "flow_205_8, \u2468 cache: parallelRequesting countDownLatch = ${countDownLatch.count}"
        )
    }

    /**
     * A null config or a user who passed the VIP check is ignored; otherwise the work runs in the
     * app-wide scope, so it is not tied to any Activity.
     */
    fun addFailedBiddingToCache(config: AdConfig?) {
        if (config == null) return
        val sessionId = config.sessionId
        if (!DataStore2.isVipCheckPassed) {
            LogUtil.logDebug(
                tag + "_" + sessionId,
                "addBiddingFailedAdToCache2, Starting to add extra cache for GK2"
            )
            AppDispatchers.appScope.launch { BiddingFailedCacheCoroutine(config, sessionId).run() }
        }
    }

    /** 为指定缓存位请求并行广告缓存；同一缓存位同一时间只发起一次。*/
    fun requestCache(context: Context, placeId: Int, cache_timing: String) {
        // This read is only for logging; the actual guard is the getAndSet below.
        val cacheFlag = AdPosition.values().getOrElse(placeId) { AdPosition.UNKNOWN }.cacheFlag.get()
        val activity = findActivity(context)
        LogUtil.logDebug(
            tag + "_" + placeId,
            "flow_205_8, \u2460 cache: ,canRequestAds = ${AdDataStore.isAdEnabled()},cacheFlag = $cacheFlag" +
                    ", cache_timing = $cache_timing, context is activity = ${activity != null}"
        )
        // When the splash is showing, ads are disabled, or there is no Activity, the flag is left
        // untouched, so a later call can still start a fetch.
        if (!AdSdkFactory.getAdSdk().isSplashShowing && AdDataStore.isAdEnabled() && activity != null) {
            // getAndSet(true) both tests and claims the flag in one atomic step, so two concurrent
            // calls cannot both launch. This method only sets the flag and never clears it.
            if (AdPosition.values().getOrElse(placeId) { AdPosition.UNKNOWN }.cacheFlag.getAndSet(true)) {
                LogUtil.logDebug(
                    tag + "_" + placeId,
                    "flow_205_8, return for flag \u2460 cache: ,canRequestAds = ${AdDataStore.isAdEnabled()}" +
                            ",cacheFlag = $cacheFlag, cache_timing = $cache_timing"
                )
                return
            }
            // Each fetch gets its own IO scope with a per-place exception handler, independent of
            // any Activity lifecycle.
            CoroutineScope(
                Dispatchers.IO + CacheExceptionHandler(placeId)
            ).launch { CacheFetchCoroutine(placeId, cache_timing, activity).run() }
            return
        }
        LogUtil.logDebug(
            tag + "_" + placeId,
            "flow_205_8, return for vip or gdpr \u2460 cache: ,canRequestAds = ${AdDataStore.isAdEnabled()}" +
                    ",cacheFlag = $cacheFlag, cache_timing = $cache_timing"
        )
    }

    override fun loadApi(activity: Activity, adManagerP: ParallelAdManager, config: AdConfig, callback: AdEventListener) {
        // The API path always asks for factory type 9999, unlike loadSdk, which uses
        // config.platform.
        val factory = AdFactoryProvider.getFactoryByType(9999)
        LogUtil.logDebug(tag + "_" + config.sessionId,"loadApi: factory = $factory")
        // Error mapping: no factory reports unsupportedFormat, and a factory without a presenter
        // reports unsupportedPlatform.
        if (factory != null) {
            val presenter = factory.createPresenter()
            if (presenter != null) {
                config.runUnlessBlocked {
                    presenter.showAd(activity, config, ApiLoadListener(config, callback))
                }
            } else {
                //no presenter, report error here
                callback.onAdFailed(AdError2.unsupportedPlatform)
            }
        } else {
            //no factory, report error here
            callback.onAdFailed(AdError2.unsupportedFormat)
        }
    }

    override fun showApi(
        activity: Activity,
        config: AdConfig,
        callback: AdCallback
    ) {
        LogUtil.logDebug(tag + "_" + config.sessionId,"showApi: ")
        // Both timers fire after 5 s. Their handles and the shared `shown` flag go to
        // ShowApiListener, which receives all of them together.
        val showTimeout = delaySchedule(TimeUnit.SECONDS.toMillis(5L)
        ) { onShowTimeout(callback) }
        val nextScheduled = delaySchedule(TimeUnit.SECONDS.toMillis(5L)
        ) { onShowRetry(callback) }
        AdStatisticTracker.trackEvent(activity, config.toStatisticBuilder(
            11
        ).build())
        // The borrow fields are added only when overridePlaceId is set, i.e. for ads borrowed from
        // a pool. is_additional_check is "No" for originPos 1, "Yes" for 2 and "-" otherwise, and
        // is absent when originPos is null.
        Analytics.logEvent(
            DataStore2.getApplicationInstance(),
            Analytics.adShowEventName(),
            config.toStatisticBuilder(11)
                .build().toPositionMap(DataStore2.getApplicationInstance())
                .toMutableMap()
                .also { map ->
                    config.overridePlaceId?.also {
                        map["ad_position"] = config.overridePlaceId.orZero()
                        map["type"] = Analytics.adTypeName(config.overridePlaceId.orZero())
                        map["borrow"] = config.cachePosition ?: config.placeId
                        map["originPos"] = config.placeId
                        //来源暂时只有cache_pool
                        map["refer"] = "cache_pool"
                        map["mediation"] = map["sub_platform"] ?: "-"
                        config.originPos?.also {
                            map["is_additional_check"] =
                                if (config.originPos == 1) "No"
                                else if (config.originPos == 2) "Yes"
                                else "-"
                        }
                    }
                })
        val shown = Ref.BooleanRef()
        // The cached object must be an AdPresenter; any other type throws ClassCastException at
        // the cast.
        val presenter: Any = config.takeCacheObject()
        (presenter as AdPresenter).show(
            activity,
            ShowApiListener(config, activity, nextScheduled, callback, showTimeout, shown)
        )
    }

    private fun onShowTimeout(c1: AdCallback) {
        launchMain { c1.notShowScheduledSuspend() }
    }

    private fun onShowRetry(c: AdCallback) {
        launchMain { c.nextScheduledSuspend() }
    }

    override fun loadSdk(
        activity: Activity,
        adManagerP: ParallelAdManager,
        config: AdConfig,
        callback: AdEventListener
    ) {
        // The factory is chosen by config.platform; the same no-factory and no-presenter errors as
        // loadApi apply.
        val factory = AdFactoryProvider.getFactoryByType(config.platform)
        LogUtil.logDebug(tag + "_" + config.sessionId,"loadSdk: factory = $factory")
        if (factory != null) {
            val presenter = factory.createPresenter()
            if (presenter != null) {
                AdStatisticTracker.trackEvent(activity, config.toStatisticBuilder(25).build())
                adManagerP.reportStringEvent(activity, config, Analytics.adLoadEventName())
                val startTime = System.currentTimeMillis()
                // Whether the factory was already initialized is captured before the init call, so
                // initSdkAndLoad can tell a warm start from a fresh one.
                val layoutOld = factory.isInitialized()
                AdFactoryProvider.initFactoryOnMain(activity, factory) {
                    initSdkAndLoad(activity, config, layoutOld, startTime, presenter, callback)
                }

            } else {
                //no presenter, report error here
                callback.onAdFailed(AdError2.unsupportedPlatform)
            }
        } else {
            //no factory, report error here
            callback.onAdFailed(AdError2.unsupportedFormat)
        }
    }

    private fun initSdkAndLoad(
        activity: Activity,
        adConfig: AdConfig,
        layoutOld: Boolean,
        startTime: Long,
        presenter: AdPresenter,
        callback: AdEventListener
    ) {
        // Example: an already-initialized factory reports a time gap of 0; otherwise startTime is
        // reported, which was taken before initialization began.
        val builder = adConfig.toStatisticBuilder(26)
        // 已初始化时上报 0 间隔，否则上报初始化开始时间
        AdStatisticTracker.trackEvent(
            activity,
            (if (layoutOld) builder.withTimeGap(0L) else builder.withStartLoadTime(startTime)).build()
        )
        LogUtil.logDebug(tag + "_" + adConfig.sessionId, "loadSdk: init check finish")

        //init has finished
        adConfig.runUnlessBlocked {
            presenter.showAd(activity,
                adConfig, SdkLoadListener(adConfig, callback))
        }
    }

    fun loadIfAllowed(
        activity: Activity,
        config: AdConfig,
        callback: AdCallback
    ) {
        // The position is taken from overridePlaceId when present, otherwise placeId. The
        // precondition listener is a no-op, so a refusal is reported only through
        // onAdTypes(listOf(1)).
        val canLoad = AdShowController.checkPreconditions({ },
            activity, AdPosition.values().
            getOrElse(config.overridePlaceId ?: config.placeId) { AdPosition.UNKNOWN } ,
            config)
        if (!canLoad) {
            callback.onAdTypes(listOf(1))
            return
        }
        show(activity, config, callback)
    }

    /**
     * Same reporting and timers as showApi, with two differences: it calls onAdExpired for the
     * effective place, and the timeout handlers go through the provider's own suspend helpers.
     */
    override fun showSdk(
        activity: Activity,
        config: AdConfig,
        callback: AdCallback
    ) {
        LogUtil.logDebug(tag + "_" + config.sessionId,"showSdk: ")
        val showTimeout = delaySchedule(TimeUnit.SECONDS.toMillis(5L)
        ) { onShowSdkTimeout(callback) }
        val nextScheduled = delaySchedule(TimeUnit.SECONDS.toMillis(5L)
        ) { onShowSdkFallback(callback) }

        AdStatisticTracker.trackEvent(activity, config.toStatisticBuilder(
            11
        ).build())

        Analytics.logEvent(
            DataStore2.getApplicationInstance(),
            Analytics.adShowEventName(),
            config.toStatisticBuilder(11)
                .build().toPositionMap(DataStore2.getApplicationInstance())
                .toMutableMap()
                .also { map ->
                    config.overridePlaceId?.also {
                        map["ad_position"] = config.overridePlaceId.orZero()
                        map["type"] = Analytics.adTypeName(config.overridePlaceId.orZero())
                        map["borrow"] = config.cachePosition ?: config.placeId
                        map["originPos"] = config.placeId
                        //来源暂时只有cache_pool
                        map["refer"] = "cache_pool"
                        map["mediation"] = map["sub_platform"] ?: "-"
                        config.originPos?.also {
                            map["is_additional_check"] =
                                if (config.originPos == 1) "No"
                                else if (config.originPos == 2) "Yes"
                                else "-"
                        }
                    }
                })
        // The effective place is overridePlaceId when the ad was borrowed, otherwise the config's
        // own placeId.
        AdSdkFactory.getAdSdk().onAdExpired(config.overridePlaceId ?: config.placeId, config)

        val shown = Ref.BooleanRef()
        val presenter: Any = config.takeCacheObject()
        (presenter as AdPresenter).show(
            activity,
            ShowSdkListener(config, activity, nextScheduled, callback, showTimeout, shown)
        )
    }

    private fun onShowSdkTimeout(c1: AdCallback) {
        launchMain { notShownCallbackSuspend(c1) }
    }

    private fun onShowSdkFallback(c: AdCallback) {
        launchMain { nextScheduledCallbackSuspend(c) }
    }

    fun resetFailedCount(placeId: Int) {
        // Place 13 shares place 8's keys. Resetting writes 0 to <key>failedcount, stamps the
        // current time into <key>lasttime, and updates the file-wide "lasttime".
        val name = AdPlaceKeys.keyOf(if (placeId == 13) 8 else placeId)
        val currentTimeMillis = System.currentTimeMillis()
        KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(),
            PreferenceFile.ADSWITCHERTIME.getFileName()
        )
            .putInt(name + "failedcount", 0)
            .putLong(name + "lasttime", currentTimeMillis)
            .putLong("lasttime", currentTimeMillis)
    }

    fun recordFailedCount(placeId: Int) {
        val name = AdPlaceKeys.keyOf(if (placeId == 13) 8 else placeId)
        val store = KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(),
            PreferenceFile.ADSWITCHERTIME.getFileName()
        )
        // A missing counter reads as 0, so the first failure stores 1, and a stored 2 becomes 3.
        val count = store.getInt(name + "failedcount", 0)
        KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(),
            PreferenceFile.ADSWITCHERTIME.getFileName()
        ).putInt(name + "failedcount", count + 1)
    }
}
