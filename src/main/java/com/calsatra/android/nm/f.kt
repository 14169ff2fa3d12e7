/*
 * Comparator that orders comparables naturally; its reversed() returns the descending comparator
 * g.
 */
package com.calsatra.android.nm

internal object f: Comparator<Comparable<Any>> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = g
}
