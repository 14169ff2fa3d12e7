/*
 * Puts an ad that lost the price comparison against the cache pool into a separate cache at
 * AD_I_PARALLEL_CACHE_2. run takes the config's parallel ad bean and looks up that position's
 * cache manager in CacheRegistry. It points the config at that position, then hands config, bean
 * and manager to AdCacheManager.createAndAddCache.
 */
package com.calsatra.android.ads

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.adbean.AdConfig

// 协程体：将与缓存池比价失败的广告加入 AD_I_PARALLEL_CACHE_2 的额外缓存
internal class BiddingFailedCacheCoroutine(
    private val adConfig: AdConfig,
    private val cacheTiming: String
) {

    fun run() {
        // If the config has no parallel ad bean, run logs and returns before any registry lookup
        // or cache change.
        val bestAd =
            adConfig.getParallelAdBean()
                ?: run {
                    LogUtil.logDebug(
                        "${SplashAdManager.tag}_$cacheTiming",
                        "addBiddingFailedAdToCache2, No parallelAdBean available for extra cache"
                    )
                    return
                }

        // Directly get the specific cache manager for AD_I_PARALLEL_CACHE_2
        val targetCacheManager =
            CacheRegistry.getCacheForPlace(AdPosition.AD_I_PARALLEL_CACHE_2.ordinal)
                ?: run {
                    // If no manager is registered for AD_I_PARALLEL_CACHE_2, the error is logged
                    // and nothing is added.
                    LogUtil.logError(
                        "${SplashAdManager.tag}_$cacheTiming",
                        "addBiddingFailedAdToCache2, Failed to get cache manager for AD_I_PARALLEL_CACHE_2"
                    )
                    return
                }

        // Add failed bidding ad to separate cache
        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheTiming",
            "addBiddingFailedAdToCache2, Adding ad to parallel cache 2: $bestAd"
        )
        // cachePosition is written on the passed-in config before createAndAddCache reads it. The
        // change stays on that config object after run returns.
        adConfig.cachePosition = AdPosition.AD_I_PARALLEL_CACHE_2.ordinal
        AdCacheManager.createAndAddCache(
            adConfig,
            bestAd,
            targetCacheManager,
            "与缓存池比价失败添加到AD_I_PARALLEL_CACHE_2的额外缓存中"
        )

        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheTiming",
            "addBiddingFailedAdToCache2, Successfully added extra cache"
        )
    }
}
