/*
 * Keeps one AdCacheManager per place id, created on first request. The AD_I_PARALLEL_CACHE place
 * gets capacity 4 and all other places get 2; later calls return the same manager.
 */
package com.calsatra.android.ads

import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads4.AdCache
import com.calsatra.android.ads4.AdPresenter

object CacheRegistry {
    // 缓存不同广告位的 CacheManager
    private val cacheMap = HashMap<Int, AdCacheManager<AdCache<AdPresenter>>>()
    private val mapLock = Any()  // 用于同步访问 cacheMap

    @Synchronized
    fun getCacheForPlace(placeId: Int): AdCacheManager<AdCache<AdPresenter>> {
        synchronized(mapLock) {
            return cacheMap.getOrPut(placeId) {
                val cacheCount =
                    if (placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal)
                        4
                    else
                        2

                PlaceAdCache(cacheCount=cacheCount)
            }
        }
    }

    class PlaceAdCache(cacheCount: Int) : AdCacheManager<AdCache<AdPresenter>>(cacheCount)

}
