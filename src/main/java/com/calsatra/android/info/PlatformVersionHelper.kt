/*
 * Reads the target SDK version from application info, and a component version from the "platform"
 * preferences that is cached after the first read.
 */
package com.calsatra.android.info

import android.content.Context
import com.calsatra.android.base.BaseHelper

object PlatformVersionHelper : BaseHelper() {

    private var cachedCompVersion: Int = 0

    fun getTargetSdkVersion(context: Context?): Int {
        return if (context == null) {
            0
        } else context.applicationInfo.targetSdkVersion
    }

    fun getCompVersion(context: Context): Int {
        // Zero marks the cache as empty, so a stored 0 is re-read on each call, while a -1 result
        // stays cached.
        if (cachedCompVersion == 0) {
            val sharedPreferences = context.getSharedPreferences("platform", 4)
            cachedCompVersion = sharedPreferences.getInt("current_use_comp_version", -1)
            if (cachedCompVersion == -1) {
                // Falls back to the string key when the int key is absent; a non-numeric string
                // leaves the value at -1.
                try {
                    cachedCompVersion = sharedPreferences.getString("current_version", "-1")!!.toInt()
                } catch (e: NumberFormatException) {
                }
            }
        }
        return cachedCompVersion
    }
}
