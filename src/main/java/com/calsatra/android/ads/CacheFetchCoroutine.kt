/*
 * Fills the empty slots of one cache pool with parallel fetches and waits for them. run finds the
 * pool's manager, drops invalid caches and reads the slot counts. For each slot it registers a new
 * AdCache, marks it loading, builds a cache config and starts a fetch whose callback goes to
 * onParallelFetched. All callbacks share one CountDownLatch, so run blocks until every slot has
 * answered or computeTimeout elapses, then clears the position's cacheFlag.
 */
package com.calsatra.android.ads

import android.app.Activity
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads4.AdCache
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.extension.runCatchingOrNull
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// 协程体：为缓存池的每个空位发起并行加载，等待全部回调或超时后重置加载标记
internal class CacheFetchCoroutine(
    private val cacheId: Int,
    private val cacheTiming: String,
    private val activity: Activity
) {

    /**
     * Runs once per fetch callback. lastCount is the count at which the extra latch unit is
     * released; run always passes 1. Example: three slots give a latch of 4, callbacks take it
     * 4→3→2→1, and matching lastCount takes it to 0.
     */
    private fun onParallelFetched(
        config: AdConfig,
        placeIndex: Int,
        cacheManager: AdCacheManager<AdCache<AdPresenter>>,
        realCount: Int,
        adCache: AdCache<AdPresenter>,
        latch: CountDownLatch,
        lastCount: Long,
        updatedConfig: AdConfig,
        list: List<ParallelAdBean>?
    ) {
        // For the two parallel cache positions, the whole bean list goes to
        // SplashAdManager.fetchParallelAds. Other positions only try to load the updated config
        // into this slot's cache.
        if (config.placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal ||
            config.placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal
        ) {
            SplashAdManager.fetchParallelAds(
                placeIndex,
                cacheManager,
                realCount,
                adCache,
                config,
                updatedConfig,
                list
            )
        } else {
            val onParallelAdLoaded =
                adCache.loadIfValid(updatedConfig)
            LogUtil.logDebug(
                "${SplashAdManager.tag}_${placeIndex}_${config.sessionId}",
                "flow_205_8, ③ cache: fetchParallel over " +
                    "adCacheObject = ${updatedConfig.cacheObject}," +
                    "onParallelAdLoaded = $onParallelAdLoaded\n" +
                    " updateConfig = $updatedConfig,"
            )
        }
        latch.countDown()
        SplashAdManager.logParallelRequesting(
            placeIndex,
            latch
        )
        // 所有通道都已回调时，额外释放一次计数
        if (latch.count == lastCount) {
            if (config.placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal ||
                config.placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal
            ) {
                // The last callback for a parallel cache position logs the registry's sorted
                // loaded caches. Failures while doing so are handled by the onError lambda, which
                // logs the message and stack trace.
                runCatchingOrNull(
                    onError = { e ->
                        LogUtil.logError(
                            "${SplashAdManager.tag}_$placeIndex",
                            "flow_205_8, ⑨ cache: fetchParallel over error" +
                                " e:${e.localizedMessage}" +
                                " stack:${e.stackTraceToString()}"
                        )
                    },
                    block = {
                        val currentManager =
                            CacheRegistry.getCacheForPlace(placeIndex)
                        val sortCacheList =
                            currentManager?.getSortedLoadedCaches()

                        LogUtil.logDebug(
                            "${SplashAdManager.tag}_${placeIndex}_${config.sessionId}",
                            "flow_205_8, ⑨ cache: fetchParallel over " +
                                "\n sortCacheList = ${sortCacheList?.joinToString { ca ->
                                    "${ca.config?.getParallelAdBean()}\n"
                                }}"
                        )
                    }
                )
            }
            latch.countDown()
            SplashAdManager.logParallelRequesting(
                placeIndex,
                latch
            )
        }
    }

    fun run() {
        // Returning here also skips the cacheFlag reset at the end of run.
        val cacheManager =
            CacheRegistry.getCacheForPlace(cacheId)
                ?: return

        cacheManager.removeInvalidCaches()
        val (cacheCount, realCount) =
            cacheManager.getSlotCounts(cacheId)

        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheId",
            "flow_205_8, ② cache: cacheCount = " +
                "$cacheCount, realCount = $realCount, cache_timing = $cacheTiming"
        )

        // With no slots, the latch starts at zero and await returns at once. Otherwise, the one
        // unit above cacheCount is released only by the callback that brings the count down to
        // lastCount.
        val latch =
            if (cacheCount <= 0) CountDownLatch(0)
            else CountDownLatch(cacheCount + 1)
        val id = cacheId
        val timing = cacheTiming
        val act = activity
        for (i in 0 until cacheCount) {
            val adCache =
                AdCache<AdPresenter>()
            // A slot the manager refuses starts no fetch, so its latch unit is never released and
            // await runs until the timeout.
            if (!cacheManager.addCache(adCache)) continue
            adCache.startLoading()
            // Each slot gets its own config for this cache id, with cache mode on and the caller's
            // timing.
            val config =
                AdSdkFactory.createAdConfig(
                    id
                ).withCache(true)
            config.cacheTiming = timing

            LogUtil.logDebug(
                "${SplashAdManager.tag}_$id",
                "flow_205_8, ②+ cache: fetchParallel"
            )

            // Each callback gets realCount, this slot's own cache and config, and lastCount 1 for
            // the extra latch unit.
            ParallelAdManager.getInstance()
                .fetchParallel(
                    act,
                    config
                ) { updatedConfig, list ->
                    onParallelFetched(
                        config,
                        id,
                        cacheManager,
                        realCount,
                        adCache,
                        latch,
                        1L,
                        updatedConfig,
                        list
                    )
                }
        }
        // await's boolean result is ignored, so a timeout and full completion continue the same
        // way. An interrupt is only logged before the flag reset.
        try {
            // 等待所有通道回调完成，超时后继续
            latch.await(
                SplashAdManager.computeTimeout(cacheId),
                TimeUnit.MILLISECONDS
            )
        } catch (e: InterruptedException) {
            LogUtil.logError(
                "${SplashAdManager.tag}_$cacheId",
                "flow_205_8, Await interrupted: ${e.message}"
            )
        }
        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheId",
            "flow_205_8, ⑨ cache: reset cacheFlag"
        )
        val placeId = cacheId
        // The flag is cleared however the wait ended. An id outside the enum clears UNKNOWN's
        // flag.
        val adPosition = AdPosition.entries.getOrElse(placeId) { AdPosition.UNKNOWN }
        adPosition.cacheFlag.set(false)
    }
}
