/*
 * Caches values in SharedPreferences as JSON strings that carry an absolute expire_ts, and drops
 * stale entries only when they are read. putString wraps a value under data, while putRecord
 * stamps a JsonRecord's own JSON. getString and getDeepLink return the value while it is live and
 * remove the key once it has expired. Parse failures and a null prefs both read as null, and
 * writes to a null prefs do nothing.
 */
package com.calsatra.android.applog

import android.app.Application
import android.content.SharedPreferences
import org.json.JSONObject

class ExpiringPrefStore(
    applicationContext: Application,
    spName: String,
) {
    @JvmField
    val prefs: SharedPreferences? = PrefsUtil.getPrefs(applicationContext, spName)

    fun getDeepLink(): JsonRecord? {
        try {
            val jsonStr = prefs?.getString("deep_link", null)
                ?: return null
            val json = JSONObject(jsonStr)
            val expire = json.optLong("expire_ts")
            // A stored -1 never expires, and a missing expire_ts reads as 0 and counts as expired.
            // For example, a record stored at time T with a lifetime of 60000 is returned only
            // before T+60000.
            if (expire == -1L || (expire > 0 && System.currentTimeMillis() < expire)) {
                // getConstructor needs a public no-arg constructor on DeepLinkRecord. The record
                // is then filled from the whole stored JSON, expire_ts included.
                val result: JsonRecord = DeepLinkRecord::class.java.getConstructor().newInstance()
                result.fromJson(json)
                return result
            } else {
                prefs?.edit()?.remove("deep_link")?.apply()
            }
        } catch (e: Throwable) {
            // Unreadable entries count as missing.
        }
        return null
    }

    fun getString(key: String): String? {
        try {
            return prefs?.getString(key, null)?.let { jsonStr ->
                val json = JSONObject(jsonStr)
                val expire = json.optLong("expire_ts")
                if (expire == -1L || (expire > 0 && System.currentTimeMillis() < expire)) {
                    json.optString("data")
                } else {
                    prefs?.edit()?.remove(key)?.apply()
                    null
                }
            }
        } catch (e: Throwable) {
            // Unreadable entries count as missing.
        }
        return null
    }

    fun putRecord(key: String, data: JsonRecord, lifetimeMillis: Long) {
        val json = data.toJson()
        if (lifetimeMillis == -1L) {
            json.put("expire_ts", lifetimeMillis)
        } else {
            json.put("expire_ts", System.currentTimeMillis() + lifetimeMillis)
        }
        prefs?.edit()?.putString(key, json.toString())?.apply()
    }

    fun putString(key: String, value: String?, lifetimeMillis: Long) {
        val json = JSONObject()
        // JSONObject.put with a null value leaves no data key, so a null value reads back from
        // getString as an empty string.
        json.put("data", value)
        if (lifetimeMillis == -1L) {
            json.put("expire_ts", lifetimeMillis)
        } else {
            json.put("expire_ts", System.currentTimeMillis() + lifetimeMillis)
        }
        prefs?.edit()?.putString(key, json.toString())?.apply()
    }
}
