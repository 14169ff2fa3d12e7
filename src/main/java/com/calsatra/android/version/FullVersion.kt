/*
 * Returns a fixed four-part version string that is hard-coded here.
 */
package com.calsatra.android.version

object FullVersion {
    @JvmStatic
    fun getVersion(): String {
        return "6.21.0.3"
    }
}
