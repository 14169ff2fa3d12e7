/*
 * Tests whether any bit of flag is set in flags; hasFlag(0b0110, 0b0011) is true.
 */
package com.calsatra.android.v2;

public class BitFlags {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
