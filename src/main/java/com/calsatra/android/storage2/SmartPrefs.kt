/*
 * Keeps an in-memory copy of one SharedPreferences file and serves every read and write from that
 * copy. The file is loaded on a shared IO coroutine when an instance is created, and every public
 * accessor blocks until that load finishes. Writes update the cache, record removed keys and set a
 * dirty flag. A debounced job then writes a snapshot back with commit. Instances are shared per
 * file name and delay pair.
 */
package com.calsatra.android.storage2

import android.content.Context
import com.calsatra.android.adevent.ContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SmartPrefs private constructor(
    private val appContext: Context,
    private val fileName: String,
    private val debounceMs: Long
) {

    companion object {
        // 全局协程域，生命周期 = 整个 App
        private val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO
        )

        // 按 fileName#debounceMs 复用实例
        private val instances = ConcurrentHashMap<String, SmartPrefs>()

        private fun getAppContext(): Context = ContextProvider.getContext()

        /** The companion itself, for callers that write SmartPrefs.factory.getInstance(...). */
        val factory: Companion get() = this

        fun of(fileName: String): SmartPrefs = getInstance(fileName)

        fun getInstance(
            fileName: String,
            debounceMs: Long = 1000L
        ): SmartPrefs {
            // The delay is part of the key, so the same file opened with 1000 and 500 gives two
            // instances, each with its own cache and its own flushes.
            val key = "$fileName#$debounceMs"
            // Under contention the factory lambda may run more than once, but only the instance
            // stored first is returned.
            return instances.getOrPut(key) {
                SmartPrefs(getAppContext(), fileName, debounceMs)
            }
        }
    }

    /**
     * ConcurrentHashMap rejects null values, so a removal is recorded by dropping the entry and
     * adding the key to removedKeys.
     */
    private val cache = ConcurrentHashMap<String, Any>()
    // Keys removed from the cache that the next flush still has to remove from the file
    private val removedKeys = ConcurrentHashMap.newKeySet<String>()
    @Volatile private var loaded = false
    /**
     * The latch is released in finally, so a failed load still unblocks callers, who then see
     * whatever was loaded.
     */
    private val loadLatch = CountDownLatch(1)
    @Volatile private var dirty = false

    private var flushJob: Job? = null

    init {
        scope.launch {
            try {
                val sp = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                // sp.all 返回 Map<String, *>
                val all = sp.all
                cache.putAll(all as Map<String, Any>)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                loaded = true
                loadLatch.countDown()
            }
        }
    }

    // -------------------------------------------------
    // 读取（同步）
    // -------------------------------------------------

    fun getString(key: String, def: String? = null): String? {
        awaitLoaded()
        // A value stored under another type falls back to def, so a stored "5" read with getInt
        // returns def.
        return cache[key] as? String ?: def
    }

    fun getInt(key: String, def: Int = 0): Int {
        awaitLoaded()
        // Any Number is accepted, so a stored 7L reads as 7.
        return (cache[key] as? Number)?.toInt() ?: def
    }

    fun getLong(key: String, def: Long): Long {
        awaitLoaded()
        return (cache[key] as? Number)?.toLong() ?: def
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean {
        awaitLoaded()
        return cache[key] as? Boolean ?: def
    }

    fun getAll(): Map<String, Any> {
        awaitLoaded()
        // 返回一个新 HashMap（非 synchronized，外部修改不会影响内部）
        return HashMap(cache)
    }

    // -------------------------------------------------
    // 写入（延迟落盘）
    // -------------------------------------------------

    fun putString(key: String, value: String?) = setValue(key, value)
    fun putInt(key: String, value: Int) = setValue(key, value)
    fun putLong(key: String, value: Long) = setValue(key, value)
    fun putBoolean(key: String, value: Boolean) = setValue(key, value)

    fun remove(key: String) = setValue(key, null)

    fun clear() {
        awaitLoaded()
        // Keys are recorded before clearing so the next commit can delete them from the file.
        removedKeys.addAll(cache.keys)
        cache.clear()          // 清空内存
        markDirty()            // 标记变脏，走防抖落盘
    }

    fun contains(key: String): Boolean {
        awaitLoaded()
        return cache.containsKey(key)
    }

    fun flushAsync() {
        // Writes only if something is dirty, since commitToDisk returns early otherwise.
        scope.launch { commitToDisk() }
    }

    fun isEmpty(): Boolean {
        awaitLoaded()
        return cache.isEmpty()
    }

    // -------------------------------------------------
    // 内部实现
    // -------------------------------------------------

    private fun setValue(key: String, value: Any?) {
        awaitLoaded()
        // A null value, as from remove or putString with null, deletes the key.
        if (value == null) {
            cache.remove(key)
            removedKeys.add(key)
        } else {
            cache[key] = value
            removedKeys.remove(key)
        }
        markDirty()
    }

    private fun awaitLoaded() {
        // After loading, this check skips the latch.
        if (!loaded) {
            // 等待加载完成，避免读到空缓存或被加载结果覆盖
            loadLatch.await()
        }
    }

    @Synchronized
    private fun markDirty() {
        dirty = true
        // While a job is pending, new writes only set dirty. With a delay of 1000 ms, puts at 0,
        // 300 and 800 ms lead to one write at about 1000 ms.
        if (flushJob?.isActive == true) return

        flushJob = scope.launch {
            delay(debounceMs)
            commitToDisk()
            // Writes made during the commit set dirty again, so another debounced round is
            // started.
            synchronized(this@SmartPrefs) {
                flushJob = null
                if (dirty) markDirty()
            }
        }
    }

    private fun commitToDisk() {
        if (!dirty) return
        // The flag is cleared before the snapshot is taken, so any change made afterwards marks
        // the instance dirty again rather than being lost.
        dirty = false

        // 复制快照，确保写盘不受外部并发修改影响
        val snapshot = HashMap(cache)

        try {
            val sp = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val editor = sp.edit()

            // A key put back after being removed is in the snapshot, so it is written rather than
            // deleted.
            val removed = removedKeys.filter { !snapshot.containsKey(it) }
            for (k in removed) {
                editor.remove(k)
            }

            for ((k, v) in snapshot) {
                when (v) {
                    null -> editor.remove(k)
                    is String -> editor.putString(k, v)
                    is Int -> editor.putInt(k, v)
                    is Long -> editor.putLong(k, v)
                    is Boolean -> editor.putBoolean(k, v)
                    is Float -> editor.putFloat(k, v)
                    // 其他类型（Set<String> 等）忽略
                }
            }

            // 阻塞写盘（使用 commit）
            editor.commit()
            // Only keys handled by this commit are dropped, so removals made after the snapshot
            // stay for the next commit.
            removedKeys.removeAll(removed.toSet())
        } catch (e: Exception) {
            e.printStackTrace()
            // keep dirty state so后续会重试
            dirty = true
        }
    }

}
