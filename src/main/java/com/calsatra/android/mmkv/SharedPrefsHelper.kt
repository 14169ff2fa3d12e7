/*
 * Gives typed get and put access to named key-value files over two backends, chosen by value type.
 * Boolean, int, long and string reads and writes, plus remove, go to a KeyValueStore opened for
 * the file name on the DataStore2 application instance, and they ignore the context argument.
 * Float and string-set calls go to Android SharedPreferences opened through getPrefs with the
 * given context. A value is read back only through the same backend that wrote it. The generic
 * getValue and putValue pick the path from the runtime type of the value, and a null matches no
 * branch: getValue returns it unchanged and putValue does nothing.
 */
package com.calsatra.android.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.store.DataStore2

object SharedPrefsHelper {
    fun getBoolean(
        ctx: Context?,
        spFileName: String,
        spKey: String?,
        defaultValue: Boolean
    ): Boolean {
        // An empty file name makes getStore return null, so the default comes back without any
        // lookup. ctx is never read.
        var result = defaultValue
        val outers = getStore(spFileName)
        if (outers != null) {
            result = outers.getBoolean(spKey, defaultValue)
        }
        return result
    }

    /**
     * Unlike getBoolean, this reads Android SharedPreferences, so a null context or an empty file
     * name also yields the default.
     */
    fun getFloat(ctx: Context?, spFileName: String, spKey: String, defaultValue: Float): Float {
        val prefs = getPrefs(ctx, spFileName)
        if (prefs != null) {
            return prefs.getFloat(spKey, defaultValue)
        }
        return defaultValue
    }

    fun getInt(ctx: Context?, spFileName: String, spKey: String?, defaultValue: Int): Int {
        var result = defaultValue
        val outers = getStore(spFileName)
        if (outers != null) {
            result = outers.getInt(spKey, defaultValue)
        }
        return result
    }

    @JvmStatic
    fun getLong(ctx: Context?, spFileName: String, spKey: String?, defaultValue: Long): Long {
        var result = defaultValue
        val outers = getStore(spFileName)
        if (outers != null) {
            result = outers.getLong(spKey, defaultValue)
        }
        return result
    }

    @JvmStatic
    fun getPrefs(context: Context?, spFileName: String): SharedPreferences? {
        // A null context or an empty name gives null. When applicationContext is null, the
        // DataStore2 application instance is used instead, and the method returns null only if
        // that is null too.
        if (context != null && !TextUtils.isEmpty(spFileName)) {
            var ctx = context.applicationContext
            if (ctx == null) {
                ctx = DataStore2.getApplicationInstance()
            }
            if (ctx != null) {
                return ctx.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
            }
        }
        return null
    }

    fun getString(ctx: Context?, spFileName: String, spKey: String?, defaultValue: String?): String? {
        var result = defaultValue
        val outers = getStore(spFileName)
        if (outers != null) {
            result = outers.getString(spKey, defaultValue)
        }
        return result
    }

    /**
     * Opens the store from the DataStore2 application instance on every call. An empty file name
     * yields null, so each caller falls back to its default or skips the write.
     */
    private fun getStore(spFileName: String): KeyValueStore? {
        if (TextUtils.isEmpty(spFileName)) {
            return null
        }

        return KeyValueStore.getInstance(DataStore2.getApplicationInstance(), spFileName)
    }

    /**
     * Generic function: retrieve a value by the type of [defaultValue], returns [defaultValue] for unsupported types.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(context: Context, spFileName: String, key: String, defaultValue: T): T = when (defaultValue) {
        is Int -> getInt(context, spFileName, key, defaultValue) as T
        is Long -> getLong(context, spFileName, key, defaultValue) as T
        is Float -> getFloat(context, spFileName, key, defaultValue) as T
        is Boolean -> getBoolean(context, spFileName, key, defaultValue) as T
        is String -> getString(context, spFileName, key, defaultValue) as T
        is Set<*> -> getStringSet(context, spFileName, key, defaultValue as Set<String>) as T
        else -> defaultValue
    }

    /**
     * Only reachable keys in SharedPreferences are seen here, not the KeyValueStore. A null result
     * is replaced by defaultValue, so the return type can stay non-null.
     */
    @JvmStatic
    fun getStringSet(
        ctx: Context?,
        spFileName: String,
        spKey: String,
        defaultValue: Set<String>
    ): Set<String> {
        val prefs = getPrefs(ctx, spFileName)
        if (prefs != null) {
            val stringSet = prefs.getStringSet(spKey, defaultValue)
            if (stringSet != null) {
                return stringSet
            }
        }
        return defaultValue
    }

    /**
     * Generic function: store a value according to its runtime type.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> putValue(context: Context, spFileName: String, key: String, value: T) = when (value) {
        is Int -> putInt(context, spFileName, key, value)
        is Long -> putLong(context, spFileName, key, value)
        is Float -> putFloat2(context, spFileName, key, value)
        is Boolean -> putBoolean(context, spFileName, key, value)
        is String -> putString(context, spFileName, key, value)
        is Set<*> -> putStringSet2(context, spFileName, key, value as Set<String?>)
        else -> {}
    }

    @JvmStatic
    fun putStringSet2(ctx: Context?, spFileName: String, spKey: String, spValue: Set<String?>?) {
        // Values go to SharedPreferences through apply(), so the disk write happens asynchronously
        // after this returns. A null spValue is passed on to putStringSet unchanged.
        val prefs = getPrefs(ctx, spFileName)
        if (prefs != null) {
            prefs.edit().putStringSet(spKey, spValue).apply()
        }
    }

    /**
     * 移除一个key
     */
    fun remove(ctx: Context?, spFileName: String, spKey: String?) {
        // The key is removed from the KeyValueStore only. A float or string set stored under the
        // same key in SharedPreferences stays in place.
        val outers = getStore(spFileName)
        outers?.remove(spKey)
    }

    fun putBoolean(ctx: Context?, spFileName: String, spKey: String, spValue: Boolean) {
        val outers = getStore(spFileName)
        outers?.putBoolean(spKey, spValue)
    }

    /**
     * This writes to SharedPreferences, not the KeyValueStore, which matches where getFloat and
     * the Float branch of getValue read from.
     */
    fun putFloat2(ctx: Context?, spFileName: String, spKey: String, spValue: Float) {
        val prefs = getPrefs(ctx, spFileName)
        if (prefs != null) {
            prefs.edit().putFloat(spKey, spValue).apply()
        }
    }

    fun putInt(ctx: Context?, spFileName: String, spKey: String?, spValue: Int) {
        // An empty file name leaves the store null, and the safe call then turns the write into a
        // no-op. The same holds for putLong and putString.
        val outers = getStore(spFileName)
        outers?.putInt(spKey, spValue)
    }

    fun putLong(ctx: Context?, spFileName: String, spKey: String?, spValue: Long) {
        val outers = getStore(spFileName)
        outers?.putLong(spKey, spValue)
    }

    fun putString(ctx: Context?, spFileName: String, spKey: String?, spValue: String?) {
        val outers = getStore(spFileName)
        outers?.putString(spKey, spValue)
    }
}
