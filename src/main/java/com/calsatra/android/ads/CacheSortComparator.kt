/*
 * Orders AdCache entries by the parallel ad bean of their configs via compareValues. A null config
 * or bean sorts before any non-null bean.
 */
package com.calsatra.android.ads

import com.calsatra.android.ads4.AdCache
import com.calsatra.android.ads4.AdPresenter

// 按缓存中广告配置的 parallelAdBean 排序
class CacheSortComparator :
    Comparator<AdCache<AdPresenter>> {
    override fun compare(
        o1: AdCache<AdPresenter>,
        o2: AdCache<AdPresenter>
    ): Int = compareValues(
        o1.config?.getParallelAdBean(),
        o2.config?.getParallelAdBean()
    )
}
