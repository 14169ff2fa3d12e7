/*
 * Holds a cached ad object with its sub-platform and revenue, and treats two instances as equal
 * when all three values match.
 */
package com.calsatra.android.adbean

import com.calsatra.android.ads4.AdConfigHolder

class AdInfo(
    val adCacheObject: AdConfigHolder,
    val subPlatform: String = "",
    val revenue: Double = 0.0,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInfo) return false

        if (adCacheObject != other.adCacheObject) return false
        if (subPlatform != other.subPlatform) return false
        // compareTo, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Double.hashCode below.
        if (revenue.compareTo(other.revenue) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adCacheObject.hashCode()
        result = 31 * result + subPlatform.hashCode()
        result = 31 * result + revenue.hashCode()
        return result
    }

    /**
     * subPlatform is left out of the text.
     */
    override fun toString(): String {
        return "AdInfo(adCacheObject=$adCacheObject, revenue=$revenue)"
    }
}
