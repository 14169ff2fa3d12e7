/*
 * Stores a family of preference entries whose keys are key plus a per-call suffix, so key
 * "sdk_cache_" with suffix "a" gives the entry "sdk_cache_a". Once a full key is loaded, later
 * reads come from the concurrent cache.
 */
package com.calsatra.android.prefs

import android.content.Context
import com.calsatra.android.mmkv.SharedPrefsHelper
import java.util.concurrent.ConcurrentHashMap

class SpMapValue<T>(
    private val context: Context,
    private val spFileName: String,
    private val key: String,
    private val defaultValue: T
) {
    // 以 key + suffix 为键缓存已读取的值
    private val cache = ConcurrentHashMap<String, T>()

    fun getValueFor(suffix: String): T {
        return cache.getOrPut(key + suffix) {
            SharedPrefsHelper.getValue(context, spFileName, key + suffix, defaultValue)
        }
    }

    fun putValueFor(suffix: String, value: T) {
        // Calling getValueFor first loads the stored value into the cache if needed, and a null or
        // unchanged value is neither cached nor written.
        if (value != null && value != getValueFor(suffix)) {
            cache[key + suffix] = value
            SharedPrefsHelper.putValue(context, spFileName, key + suffix, value)
        }
    }
}
