package com.calsatra.android.random

internal fun rangeIsEmptyMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

/**
 * Ranges are half-open, so equal bounds such as [5, 5) throw.
 */
internal fun checkRangeNotEmpty(from: Long, until: Long) {
    require (until > from) {
        rangeIsEmptyMessage(from, until)
    }
}

/**
 * Returns the index of the highest set bit of [value].
 */
internal fun floorLog2(value: Int): Int =
    31 - value.countLeadingZeroBits()

/**
 * Returns the upper [bitCount] bits of [bits], or 0 when [bitCount] is 0.
 */
internal fun takeHighBits(bits: Int, bitCount: Int): Int =
    (bits ushr (32 - bitCount)) and (-bitCount shr 31)
