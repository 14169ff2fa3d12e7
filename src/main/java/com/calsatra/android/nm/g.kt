/*
 * Comparator that orders comparables descending by swapping arguments; reversed() returns the
 * ascending comparator f.
 */
package com.calsatra.android.nm

internal object g: Comparator<Comparable<Any>> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = f
}
