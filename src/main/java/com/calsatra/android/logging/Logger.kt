/*
 * Writes to the Android Log only while LogUtil reports logging enabled. The two-argument form logs
 * at DEBUG, and exceptions are written as error lines using their toString.
 */
package com.calsatra.android.logging

import android.util.Log
import com.galtenor.kxqp.util.LogUtil

object Logger {
    /** Switched together with LogUtil by LogUtil.setLoggingEnabled. */
    @JvmField
    var enabled: Boolean = false

    fun log(leval: Int, tag: String, info: String) {
        if (LogUtil.isEnabled()) {
            Log.println(leval, tag, info)
        }
    }

    @JvmStatic
    fun log(tag: String, info: String) = log(Log.DEBUG, tag, info)

    fun logException(e: Throwable) {
        if (LogUtil.isEnabled()) {
            Log.e("logException", e.toString())
        }
    }
}
