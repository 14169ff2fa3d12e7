package com.calsatra.android.nm

/**
 * On a tie it returns a, the first argument.
 */
public fun <T : Comparable<T>> i(a: T, b: T): T {
        return if (a >= b) a else b
    }

/**
 * Returns the largest value among given values, according to the natural order.
 */
public fun h(a: Int, vararg other: Int): Int {
    // With no extra values, a is returned unchanged.
    var max = a
    for (e in other) max = Math.max(max, e)
    return max
}
