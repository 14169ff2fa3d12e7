/*
 * Renders byte, int, short and long arrays as text with ", " separators and "[" and "]" around
 * them, and gives "null" for a null array.
 */
package com.calsatra.android.arrays

import com.calsatra.android.jm.a0
import com.calsatra.android.jm.c0
import com.calsatra.android.jm.e0
import com.calsatra.android.jm.h0
import com.calsatra.android.km.s

open class ArrayStrings : ArrayHelperBase() {
    companion object {
        /**
         * JvmStatic makes each function a static method on ArrayStrings for Java callers.
         */
        @JvmStatic
        fun byteArrayToString(bytes: ByteArray?): String {
            // A null array short-circuits to the literal text "null"; otherwise the array goes
            // through a0.b and then s.z0.
            return bytes?.let { s.z0(a0.b(it), ", ", "[", "]", 0, null, null, 56, null) } ?: "null"
        }

        @JvmStatic
        fun intArrayToString(ints: IntArray?): String {
            return ints?.let { s.z0(c0.b(it), ", ", "[", "]", 0, null, null, 56, null) } ?: "null"
        }

        @JvmStatic
        fun shortArrayToString(shorts: ShortArray?): String {
            return shorts?.let { s.z0(h0.b(it), ", ", "[", "]", 0, null, null, 56, null) } ?: "null"
        }

        @JvmStatic
        fun longArrayToString(longs: LongArray?): String {
            return longs?.let { s.z0(e0.b(it), ", ", "[", "]", 0, null, null, 56, null) } ?: "null"
        }
    }
}
