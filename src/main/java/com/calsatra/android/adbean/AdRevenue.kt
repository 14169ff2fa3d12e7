/*
 * Wraps a single revenue amount as an immutable Double.
 */
package com.calsatra.android.adbean

class AdRevenue(
    val revenue: Double
)
