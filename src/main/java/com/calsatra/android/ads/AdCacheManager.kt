/*
 * Holds ad caches for one place in two lists: an own list filled through addCache and limited by
 * getCacheCount, and an unbounded extra list kept in descending price order as entries are
 * inserted. pollBestCache takes the first LOADED entry that passes isConfigDisabled from each
 * list, keeps the higher-priced one and marks it USING, so it is not handed out again.
 * removeInvalidCaches and addExtraCache prune entries whose state isComplete, and LOADED entries
 * that fail isConfigDisabled. Each list has its own lock, and the two locks are taken one after
 * the other, never nested.
 */
package com.calsatra.android.ads

import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads4.AdCache
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.store.DataStore2

abstract class AdCacheManager<T : AdCache<out Any?>>(private val cacheCount: Int = 2) {
    /**
     * 自定义的缓存列表
     */
    private val cacheList = ArrayList<T>()
    /**
     * 外部添加进来的缓存列表
     */
    private val extraCacheList = ArrayList<T>()
    /**
     * 自定义的缓存列表锁
     */
    private val lock = Object()
    /**
     * 外部添加进来的缓存列表锁
     */
    private val extraLock = Object()

    /**
     * Inserts the element before the first entry whose price is less than or equal to its own, so
     * higher prices stay in front and a newcomer goes ahead of equal prices. An entry without a
     * bean never matches, and when nothing matches the element is appended. Example: prices [5, 3,
     * 1] plus 3 gives [5, 3(new), 3, 1].
     */
    private fun <T : AdCache<out Any?>> insertSorted(element: T, list: MutableList<T>) {
        var index = -1
        for (i in list.indices) {
            val e1 = list[i].config?.getParallelAdBean()
            val e2 = element.config?.getParallelAdBean()
            if (e1 != null && e2 != null && e1.price <= e2.price) {
                index = i
                break
            }
        }
        if (index == -1) {
            list.add(element)
        } else {
            list.add(index, element)
        }
    }

    private fun isFull(): Boolean {
        return cacheList.size >= getCacheCount()
    }

    /**
     * Returns false without adding once the own list holds getCacheCount entries; the extra list
     * has no such limit.
     */
    fun addCache(cache: T): Boolean {
        if (!isFull()) {
            synchronized(lock) {
                return cacheList.add(cache)
            }
        }
        return false
    }

    fun addExtraCache(
        cache: T,
    ) {
        LogUtil.debug("CacheManager", "CacheManager, addExtraCache: Starting to add extra cache")
        synchronized(extraLock) {
            LogUtil.debug("CacheManager", "CacheManager, addExtraCache: Acquired lock, iterating over extraCacheList to remove invalid caches")
            val iterator = extraCacheList.iterator()

            while (iterator.hasNext()) {
                val cacheItem = iterator.next()
                // This reads as isComplete || (LOADED && !isConfigDisabled()), because && binds
                // tighter than ||. The new cache is inserted after this pass, so this pass never
                // prunes it.
                if (cacheItem.state.isComplete || cacheItem.state == AdCacheState.LOADED && !cacheItem.isConfigDisabled()) {
                    LogUtil.debug(
                        "CacheManager",
                        "CacheManager, addExtraCache: Removing invalid cache with cacheState = ${cacheItem.state}, adAvailable = ${cacheItem.isConfigDisabled()}"
                    )
                    iterator.remove()
                }
            }

            LogUtil.debug("CacheManager", "CacheManager, addExtraCache: Adding new cache to extraCacheList")
            insertSorted(cache, extraCacheList)
        }
        LogUtil.debug("CacheManager", "CacheManager, addExtraCache: Finished adding extra cache")
    }

    /**
     * Subclasses may override this; isFull and getSlotCounts read the capacity only through it.
     */
    protected open fun getCacheCount(): Int {
        return cacheCount
    }

    /**
     * Returns the first match in list order, which is insertion order unless getSortedLoadedCaches
     * has sorted the list.
     */
    private fun findLoadedCache(): T? {
        synchronized(lock) {
            for (it in cacheList) {
                if (it.state == AdCacheState.LOADED && it.isConfigDisabled()) {
                    return it
                }
            }
            return null
        }
    }

    private fun findLoadedExtraCache(): T? {
        synchronized(extraLock) {
            for (it in extraCacheList) {
                if (it.state == AdCacheState.LOADED && it.isConfigDisabled()) {
                    return it
                }
            }
            return null
        }
    }

    fun getLoadedCaches(): List<T> {
        synchronized(lock) {
            val result = ArrayList<T>()
            for (it in cacheList) {
                if (it.state == AdCacheState.LOADED && it.isConfigDisabled()) {
                    result.add(it)
                }
            }
            return result
        }
    }

    fun pollBestCache(): T? {
        // When DataStore2.isVipCheckPassed is true, the method returns null without touching
        // either list.
        val vipModel = DataStore2.isVipCheckPassed
        if (vipModel) {
            return null
        }

        // 记录方法开始执行
        LogUtil.debug("CacheManager", "CacheManager, getCacheWithExtra: Starting to fetch cache")

        // 尝试从自定义缓存中获取一个已加载的缓存
        val selfCache = findLoadedCache()
        // 尝试从外部缓存中获取一个已加载的缓存
        val extraCache = findLoadedExtraCache()

        val cacheToReturn: T?

        // 当两个缓存都可用时，选择价格较高的一个
        val selfPrice = selfCache?.config?.getParallelAdBean()
        val extraPrice = extraCache?.config?.getParallelAdBean()
        if (selfPrice != null && extraPrice != null) {
            // The >= comparison lets the own cache win a price tie.
            cacheToReturn = if (selfPrice.price >= extraPrice.price) {
                // 记录选择自定义缓存的日志
                LogUtil.debug("CacheManager", "CacheManager, getCacheWithExtra: Choosing self cache based on price comparison (self cache price: ${selfPrice.price}, extra cache price: ${extraPrice.price})")
                selfCache
            } else {
                // 记录选择外部缓存的日志
                LogUtil.debug("CacheManager", "CacheManager, getCacheWithExtra: Choosing extra cache based on price comparison (self cache price: ${selfPrice.price}, extra cache price: ${extraPrice.price})")
                extraCache
            }
        } else {
            // 当一个缓存不可用时，选择另一个可用的缓存
            if (selfCache == null && extraCache != null) {
                LogUtil.debug("CacheManager", "CacheManager, getCacheWithExtra: Only extra cache is available")
            } else if (extraCache == null && selfCache != null) {
                LogUtil.debug("CacheManager", "CacheManager, getCacheWithExtra: Only self cache is available")
            } else {
                LogUtil.debug("CacheManager", "CacheManager, getCacheWithExtra: Both caches are unavailable")
            }

            // Reached when either bean is missing; an own cache that is present is still
            // preferred, and the result is null only when neither list has a loaded entry.
            cacheToReturn = selfCache ?: extraCache
        }
        // USING is a complete state, so the entry stays in its list until it is pruned or removed.
        cacheToReturn?.state = AdCacheState.USING
        return cacheToReturn
    }

    /** Drops every cache of this place (the main page does so for the app-open place on destroy). */
    fun destroy() {
        synchronized(lock) { cacheList.clear() }
        synchronized(extraLock) { extraCacheList.clear() }
    }

    fun removeCache(remove: T): Boolean {
        synchronized(lock) {
            return cacheList.remove(remove)
        }
    }

    /**
     * first is the free-slot count capped at 1 for the two parallel cache positions and at the
     * capacity for other places; second is the uncapped free count. Example: capacity 4 with 1
     * entry gives (1, 3) for AD_I_PARALLEL_CACHE and (3, 3) for other places.
     */
    fun getSlotCounts(placeId: Int?): Pair<Int, Int> {

        @Suppress("RedundantCompanionReference")
        val slotNum = getCacheCount() - cacheList.size
        val placeIdCache =
            when (placeId) {
                AdPosition.AD_I_PARALLEL_CACHE.ordinal,
                AdPosition.AD_I_PARALLEL_CACHE_2.ordinal -> 1

                else -> {
                    getCacheCount()
                }
            }

        val first = slotNum.coerceAtMost(placeIdCache)
        val second = slotNum

        return Pair(first, second)
    }

    fun removeInvalidCaches() {
        synchronized(lock) {
            val iterator = cacheList.iterator()
            while (iterator.hasNext()) {
                val cache = iterator.next()
                if (cache.state.isComplete || cache.state == AdCacheState.LOADED && !cache.isConfigDisabled()) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Compares the ParallelAdBean values themselves with b and a swapped, which gives descending
     * order; a null bean counts as lowest and sorts last.
     */
    class PriceComparator<T : AdCache<out Any?>> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValuesBy(b, a) {
                it.config?.getParallelAdBean()
            }
        }
    }

    /**
     * Prunes first, then sorts the own list in place, which also changes the order findLoadedCache
     * walks. Returns a new list of the LOADED entries that pass isConfigDisabled.
     */
    fun getSortedLoadedCaches():List<T>{
        removeInvalidCaches()
        synchronized(lock) {
            if (cacheList.size > 1) {
                cacheList.sortWith(PriceComparator())
            }
            val result = ArrayList<T>()
            for (it in cacheList) {
                if (it.state == AdCacheState.LOADED && it.isConfigDisabled()) {
                    result.add(it)
                }
            }
            return result
        }
    }

    companion object {
        /**
         * @param updateConfig 广告配置
         * @param parallelAdBean 新的广告bean
         * @param cacheManager 缓存管理器
         * @param msg 添加原因
         */
        fun createAndAddCache(
            updateConfig: AdConfig,
            parallelAdBean: ParallelAdBean,
            cacheManager: AdCacheManager<AdCache<AdPresenter>>,
            msg: String
        ) {
            // Builds a config copy carrying the new bean and wraps it in a fresh AdCache through
            // onAdLoaded. The cache goes to the unbounded extra list, not the capacity-limited
            // one.
            val newAdConfig = updateConfig.copyWithRequest().withParallelAdBean(parallelAdBean)

            val adCache = AdCache<AdPresenter>()
            adCache.onAdLoaded(newAdConfig)
            cacheManager.addExtraCache(adCache)

        }
    }

}
