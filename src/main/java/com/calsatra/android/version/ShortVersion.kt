/*
 * Returns a hard-coded three-part version string, kept separately from FullVersion's value.
 */
package com.calsatra.android.version

object ShortVersion {
    @JvmStatic
    fun getVersion(): String {
        return "6.21.0"
    }
}
