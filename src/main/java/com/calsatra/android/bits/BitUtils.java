/*
 * Tests int values against bit masks, where any shared bit counts as set.
 */
package com.calsatra.android.bits;

/**
 * 标准的位工具
 */
public class BitUtils {

    public static boolean hasFlag(int i, int i2) {
        return (i & i2) != 0;
    }

    /**
     * True for odd values, for example 5, since 5 & 1 is 1.
     */
    public static boolean isLowBitSet(int i) {
        return hasFlag(i, 1);
    }
}
