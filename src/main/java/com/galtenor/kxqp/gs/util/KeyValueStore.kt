/*
 * Wraps one named key-value file behind a single API that reads and writes MMKV,
 * SharedPreferences, or both, depending on whether MMKV could be opened and whether MmkvMigrator
 * reports that migration is still needed. The companion keeps one instance per name, and the
 * constructor decides once which backends exist. While migration is pending, every write goes to
 * both backends, but reads and containsKey look only at SharedPreferences; once migrated, they go
 * to MMKV alone. Each write or removal that does not throw ends by notifying the registered
 * OnKeyChangedListeners with the key. The generic put and get pick a typed method from the runtime
 * type of the value or default.
 */
package com.galtenor.kxqp.gs.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.mmkv.MMKVUtils
import com.calsatra.android.mmkv.MmkvMigrator
import com.calsatra.android.prefs.OnKeyChangedListener
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.StorageFile
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The suppression covers the synchronous commit() calls that putBoolean makes when isCommit is
 * true.
 */
@SuppressLint("ApplySharedPref")
class KeyValueStore private constructor(
    context: Context,
    name: String
) {
    /**
     * Null when the name is missing from StorageFile's registry, or when MMKVUtils.getMMKV threw
     * or returned null; in each case every operation below falls through to prefs.
     */
    private var mmkv: MMKV? = null
    /**
     * Opened only in init, when mmkv is null or needsMigration was true at construction; otherwise
     * it stays null, and each prefs?. call below does nothing and yields null.
     */
    private var prefs: SharedPreferences? = null
    /**
     * A copy-on-write set lets a listener add or remove listeners from inside onKeyChanged without
     * disturbing the iteration in notifyListeners. Adding the same listener twice keeps one entry,
     * and the second addListener returns false.
     */
    private val listeners = CopyOnWriteArraySet<OnKeyChangedListener>()

    init {
        // 检查 MMKV 是否在 MMKVFile 中注册
        val isMmkvRegistered = StorageFile.getFileRegistry().any { it.fileName == name }

        if (isMmkvRegistered) {
            // 只有在 MMKVFile 中注册的 MMKV 才尝试创建
            mmkv = try {
                MMKVUtils.getMMKV(name).also {
                    // A null result from getMMKV logs failure without throwing, and mmkv is then
                    // null, just as in the catch below.
                    LogUtil.debug("SpUtils", "mmkv $name initialization ${if (it != null) "success" else "failed"} $it")
                }
            } catch (e: Exception) {
                LogUtil.error("SpUtils", "mmkv $name initialization failed: ${e.message}, fallback to SP")
                null
            }
        } else {
            LogUtil.warn("SpUtils", "MMKV $name not in MMKVFile, fallback to SP only")
            mmkv = null
        }

        // 只有在 mmkv 为 null 或需要迁移时才打开 SP 文件
        mmkv.let {
            // Even with a working MMKV, prefs must be opened while migration is pending, because
            // reads in that state come only from SharedPreferences. Example: a registered name
            // that is not yet migrated gets both backends, while a registered, migrated name gets
            // only MMKV.
            if (it == null || MmkvMigrator.needsMigration(it)) {
                prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
            }
        }
    }

    companion object {
        /**
         * Keyed by name alone and never cleared, so each name maps to one store for the life of
         * the process.
         */
        private val instances = mutableMapOf<String, KeyValueStore>()

        fun getDefaultInstance(): KeyValueStore {
            return getDefault()
        }

        fun getDefault(): KeyValueStore {
            // Resolves to the store named "com.calsatra.android", built with the context that
            // DataStore2.getApplicationInstance returns.
            return getInstance(DataStore2.getApplicationInstance(), "com.calsatra.android")
        }

        // The default store under the other names that callers use.
        fun getInstance(): KeyValueStore = getDefault()

        fun defaultStore(): KeyValueStore = getDefault()

        @get:JvmName("defaultInstanceValue")
        val defaultInstance: KeyValueStore get() = getDefault()

        @get:JvmName("defaultValue")
        val default: KeyValueStore get() = getDefault()

        fun getInstance(context: Context, name: String): KeyValueStore {
            // Every lookup and insert takes the lock, so racing first calls for the same name build
            // one store.
            return synchronized(instances) {
                // The context of the first call for a name is the one kept; a later
                // getInstance(otherContext, "x") returns the store already built for "x" and
                // ignores otherContext.
                instances.getOrPut(name) { KeyValueStore(context, name) }
            }
        }
    }

    fun addListener(listener: OnKeyChangedListener): Boolean {
        return listeners.add(listener)
    }

    fun removeListener(listener: OnKeyChangedListener): Boolean {
        return listeners.remove(listener)
    }

    fun putString(key: String?, value: String?): KeyValueStore {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to put value with null key")
            return this
        }

        try {
            // MmkvMigrator is asked on every write rather than once, so a store created while
            // migration was pending switches to MMKV-only writes as soon as needsMigration returns
            // false.
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：写 SP
                    prefs?.edit()?.putString(key, value)?.apply()
                    // 同时写入 MMKV
                    kvStore.putString(key, value)
                } else {
                    // 已迁移：只写 MMKV
                    kvStore.putString(key, value)
                }
            } ?: run {
                // For SharedPreferences a null value removes the key. apply() queues the disk
                // write, so the call returns before the value is persisted.
                prefs?.edit()?.putString(key, value)?.apply()
            }
            // Listeners run on the caller's thread after the write. An exception from any listener
            // lands in the empty catch below, so the remaining listeners are skipped and the
            // caller still gets this back.
            notifyListeners(key)
        } catch (e: Exception) {
            // 忽略异常
        }
        return this
    }

    fun putInt(key: String?, value: Int): KeyValueStore {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to put value with null key")
            return this
        }

        try {
            // Same routing as putString: both backends while migration is pending, MMKV alone
            // after it, SharedPreferences alone without MMKV.
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：写 SP
                    prefs?.edit()?.putInt(key, value)?.apply()
                    // 同时写入 MMKV
                    kvStore.putInt(key, value)
                } else {
                    // 已迁移：只写 MMKV
                    kvStore.putInt(key, value)
                }
            } ?: run {
                prefs?.edit()?.putInt(key, value)?.apply()
            }
            notifyListeners(key)
        } catch (e: Exception) {
            // 忽略异常
        }
        return this
    }

    fun putLong(key: String?, value: Long?): KeyValueStore {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to put value with null key")
            return this
        }

        try {
            // A null value means delete: the key is removed from each backend that a non-null
            // value would have been written to, and listeners are still notified.
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：写 SP
                    if (value == null) {
                        prefs?.edit()?.remove(key)?.apply()
                        kvStore.removeValueForKey(key) // 同时从 MMKV 删除
                    } else {
                        prefs?.edit()?.putLong(key, value)?.apply()
                        kvStore.putLong(key, value) // 同时写入 MMKV
                    }
                } else {
                    // 已迁移：只写 MMKV
                    if (value == null) {
                        kvStore.removeValueForKey(key)
                    } else {
                        kvStore.putLong(key, value)
                    }
                }
            } ?: run {
                if (value == null) {
                    prefs?.edit()?.remove(key)?.apply()
                } else {
                    prefs?.edit()?.putLong(key, value)?.apply()
                }
            }
            notifyListeners(key)
        } catch (e: Exception) {
            // 忽略异常
        }
        return this
    }

    fun putFloat(key: String?, value: Float): KeyValueStore {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to put value with null key")
            return this
        }
        try {
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：写 SP
                    prefs?.edit()?.putFloat(key, value)?.apply()
                    // 同时写入 MMKV
                    kvStore.putFloat(key, value)
                } else {
                    // 已迁移：只写 MMKV
                    kvStore.putFloat(key, value)
                }
            } ?: run {
                prefs?.edit()?.putFloat(key, value)?.apply()
            }
            notifyListeners(key)
        } catch (e: Exception) {
            // 忽略异常
        }
        return this
    }

    /**
     * The key is non-nullable here, so there is no null-key guard. isCommit changes only the
     * SharedPreferences write: commit() blocks until the file is written and its result is
     * discarded, while the MMKV write is the same either way.
     */
    fun putBoolean(key: String, value: Boolean, isCommit: Boolean = false): KeyValueStore {
        try {
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：写 SP
                    if (isCommit) {
                        prefs?.edit()?.putBoolean(key, value)?.commit()
                    } else {
                        prefs?.edit()?.putBoolean(key, value)?.apply()
                    }
                    // 同时写入 MMKV
                    kvStore.putBoolean(key, value)
                } else {
                    // 已迁移：只写 MMKV
                    kvStore.putBoolean(key, value)
                }
            } ?: run {
                if (isCommit) {
                    prefs?.edit()?.putBoolean(key, value)?.commit()
                } else {
                    prefs?.edit()?.putBoolean(key, value)?.apply()
                }
            }
            notifyListeners(key)
        } catch (e: Exception) {
            // 忽略异常
        }
        return this
    }

    fun putStringSet(key: String?, value: Set<String>?): KeyValueStore {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to put value with null key")
            return this
        }

        try {
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：写 SP
                    prefs?.edit()?.putStringSet(key, value)?.apply()
                    // 同时写入 MMKV
                    kvStore.putStringSet(key, value)
                } else {
                    // 已迁移：只写 MMKV
                    kvStore.putStringSet(key, value)
                }
            } ?: run {
                prefs?.edit()?.putStringSet(key, value)?.apply()
            }
            notifyListeners(key)
        } catch (e: Exception) {
            // 忽略异常
        }
        return this
    }

    fun remove(key: String?): KeyValueStore {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to remove value with null key")
            return this
        }

        // notifyListeners runs only when the removal did not throw; a failure is logged, and
        // either way the same instance is returned for chaining.
        return try {
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：从 SP 删除
                    prefs?.edit()?.remove(key)?.apply()
                    // 同时从 MMKV 删除
                    kvStore.removeValueForKey(key)
                } else {
                    // 已迁移：只从 MMKV 删除
                    kvStore.removeValueForKey(key)
                }
            } ?: run {
                prefs?.edit()?.remove(key)?.apply()
            }
            notifyListeners(key)
            this
        } catch (e: Exception) {
            LogUtil.error("SpUtils", "Failed to remove: key=$key, e=$e")
            this
        }
    }

    fun containsKey(key: String?): Boolean {
        if (key == null) return false

        return try {
            // During migration only SharedPreferences is consulted, even though writes also reach
            // MMKV, matching where the getters read in that state.
            mmkv?.let { kvStore ->
                if (MmkvMigrator.needsMigration(kvStore)) {
                    // 未迁移：只检查 SP
                    prefs?.contains(key) ?: false
                } else {
                    // 已迁移：只检查 MMKV
                    kvStore.containsKey(key)
                }
            } ?: prefs?.contains(key) ?: false
        } catch (e: Exception) {
            LogUtil.error("SpUtils", "Failed to check existence: key=$key, e=$e")
            false
        }
    }

    fun getString(key: String?, dValue: String?): String? {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to get value with null key")
            return dValue
        }
        
        return try {
            val kvStore = mmkv
            // MMKV is read only when it exists and migration is done; every other case, including
            // a pending migration, reads SharedPreferences.
            if (kvStore != null && !MmkvMigrator.needsMigration(kvStore)) {
                // 已迁移：只读 MMKV
                kvStore.getString(key, dValue)
            } else {
                // 未迁移：只读 SP
                prefs?.getString(key, dValue)
            }
        } catch (e: Exception) {
            dValue
        }
    }

    fun getBoolean(key: String?, dValue: Boolean): Boolean {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to get value with null key")
            return dValue
        }
        
        return try {
            val kvStore = mmkv
            if (kvStore != null && !MmkvMigrator.needsMigration(kvStore)) {
                // 已迁移：只读 MMKV
                if (kvStore.containsKey(key)) kvStore.getBoolean(key, false)
                else dValue
            } else {
                // 未迁移：只读 SP
                runCatchingOrNull {
                    // Same presence check for SharedPreferences. A null result from the block, or
                    // an exception that reaches the outer catch, both end at dValue.
                    if (prefs?.contains(key) == true) prefs?.getBoolean(key, false)
                    else dValue
                } ?: dValue
            }
        } catch (e: Exception) {
            dValue
        }
    }

    /**
     * getInteger returns null only when its default is null, so with a non-null dValue the elvis
     * just unwraps. Example: an absent key with dValue 7 returns 7.
     */
    fun getInt(key: String?, dValue: Int): Int = getInteger(key, dValue) ?: dValue

    /**
     * The boxed default lets a caller detect absence: getInteger("k", null) returns null when the
     * active backend has no "k", and the stored number otherwise.
     */
    fun getInteger(key: String?, dValue: Int?): Int? {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to get value with null key")
            return dValue
        }
        
        return try {
            val kvStore = mmkv
            if (kvStore != null && !MmkvMigrator.needsMigration(kvStore)) {
                // 已迁移：只读 MMKV
                if (kvStore.containsKey(key)) kvStore.getInt(key, 0)
                else dValue
            } else {
                // 未迁移：只读 SP
                runCatchingOrNull {
                    // The 0 passed to getInt is never returned for a missing key, because contains
                    // was checked first; a null prefs makes the whole expression dValue.
                    if (prefs?.contains(key) == true) prefs?.getInt(key, 0) ?: dValue
                    else dValue
                } ?: dValue
            }
        } catch (e: Exception) {
            dValue
        }
    }

    /**
     * Same unwrapping as getInt, over getLongBoxed.
     */
    fun getLong(key: String?, dValue: Long): Long = getLongBoxed(key, dValue) ?: dValue

    fun getLongBoxed(key: String?, dValue: Long?): Long? {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to get value with null key")
            return dValue
        }
        
        return try {
            val kvStore = mmkv
            if (kvStore != null && !MmkvMigrator.needsMigration(kvStore)) {
                // 已迁移：只读 MMKV
                if (kvStore.containsKey(key)) kvStore.getLong(key, 0L)
                else dValue
            } else {
                // 未迁移：只读 SP
                runCatchingOrNull {
                    // If prefs holds this key under another type, SharedPreferences.getLong throws
                    // ClassCastException, and the result still ends at dValue through one of the
                    // two fallbacks.
                    if (prefs?.contains(key) == true) prefs?.getLong(key, 0L)
                    else dValue
                } ?: dValue
            }
        } catch (e: Exception) {
            dValue
        }
    }

    fun getFloat(key: String?, dValue: Float): Float {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to get value with null key")
            return dValue
        }
        
        return try {
            val kvStore = mmkv
            // Unlike getInteger and getLongBoxed there is no presence check; each backend's own
            // default argument supplies dValue for a missing key.
            if (kvStore != null && !MmkvMigrator.needsMigration(kvStore)) {
                // 已迁移：只读 MMKV
                kvStore.getFloat(key, dValue)
            } else {
                // 未迁移：只读 SP
                prefs?.getFloat(key, dValue) ?: dValue
            }
        } catch (e: Exception) {
            // 忽略异常
            dValue
        }
    }

    fun getStringSet(key: String?, dValue: Set<String>?): Set<String>? {
        if (key == null) {
            LogUtil.warn("SpUtils", "Attempted to get value with null key")
            return dValue
        }
        
        return try {
            val kvStore = mmkv
            if (kvStore != null && !MmkvMigrator.needsMigration(kvStore)) {
                // 已迁移：只读 MMKV
                kvStore.getStringSet(key, dValue)
            } else {
                // 未迁移：只读 SP
                prefs?.getStringSet(key, dValue)
            }
        } catch (e: Exception) {
            dValue
        }
    }

    fun getAllKeys(): Set<String>? {
        // Keys come from MMKV whenever it exists, whatever the migration state; SharedPreferences
        // keys are returned only when there is no MMKV.
        val kvStore = mmkv
        if (kvStore != null) {
            return kvStore.allKeys()?.toSet()
        }
        return prefs?.all?.keys
    }

    // 类型安全的 put 方法
    fun <T> put(key: String, value: T) {
        // Dispatch uses the runtime type. A null value or an unsupported type such as Double
        // matches no branch, so nothing is stored and no listener runs. put("k", 1) stores an Int
        // through putInt, while put("k", 1L) stores a Long.
        when (value) {
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            is Set<*> -> runCatchingOrNull { putStringSet(key, value as? Set<String>) }
        }
    }

    // 类型安全的 get 方法
    fun <T> get(key: String, defaultValue: T): T {
        // The default's runtime type picks the getter, and the result is cast back to T without a
        // check. Example: get("k", 3) reads through getInt, while get("k", 3.0) or a null default
        // hits else and returns the default without reading anything.
        return when (defaultValue) {
            is String -> getString(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is Long -> getLong(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Set<*> -> getStringSet(key, defaultValue as Set<String>)
            else -> defaultValue
        } as T
    }

    /**
     * The first argument to onKeyChanged is always null, so listeners learn only the key, not
     * which store changed.
     */
    private fun notifyListeners(key: String) {
        listeners.forEach { it.onKeyChanged(null, key) }
    }
}
