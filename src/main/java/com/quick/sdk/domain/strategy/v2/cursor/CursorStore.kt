/*
 * Keeps cursor strings per country, host and rule-id key in a ConcurrentHashMap and mirrors them
 * to a Preferences DataStore. Reads use only the cache, while save, remove and clear change the
 * cache at once and write to disk later in an IO coroutine. preload copies disk entries into the
 * cache but skips keys this process has already saved or removed. It also deletes persisted
 * entries whose updateTime is 0, which are left over from an earlier process. Until preload's
 * coroutine finishes, get cannot see persisted cursors.
 */
package com.quick.sdk.domain.strategy.v2.cursor

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.LoggerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 主备游标存储（DataStore实现）
 * 职责：
 * 1. 按国家+Host存储当前主备位置（当前 ring + step）
 * 2. 支持持久化存储
 */
class CursorStore private constructor(
    context: Context
) {
    companion object {
        private const val TAG = "CursorStore"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private const val EXPIRATION_MILLIS = 24 * 60 * 60 * 1000L // 24小时有效期
        private const val DATASTORE_NAME = "domain_cursor_v2"

        // 单例相关
        @Volatile
        private var instance: CursorStore? = null
        
        fun getInstance(context: Context): CursorStore {
            // Double-checked locking over the volatile field builds at most one instance, and it
            // holds the application context.
            return instance ?: synchronized(this) {
                instance ?: CursorStore(context.applicationContext).also { instance = it }
            }
        }
    }

    private val Context.cursorDataStore by preferencesDataStore(
        name = DATASTORE_NAME
    )

    private val dataStore = context.cursorDataStore
    private val cache = ConcurrentHashMap<String, String>()
    // Keys saved or removed in this process; preload keeps their current cache state.
    private val touchedKeys = ConcurrentHashMap<String, Boolean>()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val logger: ILogger = LoggerProvider.logger

    /**
     * 构造cursor key
     */
    private fun buildKey(country: String, host: String, matchedRuleIds: List<String> = emptyList()): String {
        // Example: country "us", host "Api.X.com" and rule ids ["a","b"] give "US_api.x.com_a_b".
        // Rule ids keep their case and order, so the same ids in another order make a different
        // key.
        val base = "${country.uppercase(Locale.ROOT)}_${host.lowercase(Locale.ROOT)}"
        if(matchedRuleIds.isNullOrEmpty()) return base
        else return base + "_" + matchedRuleIds.joinToString("_")
    }

    /**
     * 反序列化（从String转为CursorInfo）
     * 格式：step|ringType|updateTime
     */
    private fun deserialize(value: String): CursorInfo? {
        return try {
            // step and ringType must not contain "|"; otherwise there are more than three parts
            // and null is returned.
            val parts = value.split("|")
            if (parts.size != 3) {
                logger.e(TAG, "Invalid cursor format: $value")
                return null
            }
            // Example: "2|backup|0" gives step "2", ringType "backup" and updateTime 0. A
            // non-numeric time also becomes 0, so get treats that cursor as ephemeral.
            CursorInfo(
                step = parts[0],
                ringType = parts[1],
                updateTime = parts[2].toLongOrNull() ?: 0L
            )
        } catch (e: Exception) {
            logger.e(TAG, "Failed to deserialize cursor: $value, $e")
            null
        }
    }
    /**
     * 序列化（将CursorInfo转为String）
     */
    private fun serialize(cursorInfo: CursorInfo): String {
        return "${cursorInfo.step}|${cursorInfo.ringType}|${cursorInfo.updateTime}"
    }
    /**
     * 清除所有主备位置
     */
    fun clear() {
        // touchedKeys is left as is, so keys saved or removed earlier stay protected from preload.
        cache.clear()
        scope.launch {
            try {
                dataStore.edit { it.clear() }
                logger.d(TAG, "All cursors cleared")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to clear cursors $e")
            }
        }
    }

    /**
     * 获取当前主备位置
     * @param country 国家代码
     * @param host 主机
     * @return CursorInfo 或 null（未存储、数据异常或已过期）
     */
    fun get(country: String, host: String, matchedRuleIds: List<String> = emptyList()): CursorInfo? {
        val cacheKey = buildKey(country, host, matchedRuleIds)
        // A cache miss returns null without reading the DataStore.
        val value = cache[cacheKey] ?: return null
        val cursorInfo = deserialize(value) ?: return null
        // updateTime == 0 表示本次进程内新保存（预加载排除了跨进程数据），不检查磁盘过期
        if (cursorInfo.updateTime == 0L) {
            logger.d(TAG, "Ephemeral cursor (current process only): ${cursorInfo.step} @ ${cursorInfo.ringType}")
            return cursorInfo
        }
        val currentTime = System.currentTimeMillis()
        // The comparison is strict, so a cursor exactly 24h old is still valid. For example,
        // updateTime 1,000 with a current time of 86,401,001 is expired.
        val isExpired = (currentTime - cursorInfo.updateTime) > EXPIRATION_MILLIS
        if (isExpired) {
            // Integer division truncates the age, so 30.9h is logged as 30h.
            val expiredHours = (currentTime - cursorInfo.updateTime) / 1000 / 3600
            logger.d(TAG, "Cursor expired (${expiredHours}h), removing: ${cursorInfo.step} @ ${cursorInfo.ringType}")
            // remove marks the key as touched, so a preload still running cannot put the expired
            // value back.
            remove(country, host, matchedRuleIds)
            return null
        }
        return cursorInfo
    }

    /**
     * 从磁盘加载游标到内存缓存，并清除上一个进程遗留的临时游标
     */
    fun preload() {
        logger.d(TAG, "preload")
        scope.launch {
            try {
                // Works on a single snapshot of the file taken when the coroutine runs.
                val prefs = dataStore.data.first()
                val keysToRemove = mutableListOf<String>()

                prefs.asMap().forEach { (key, value) ->
                    (value as? String)?.let {
                        val cursorInfo = deserialize(it)
                        // updateTime == 0 表示上一个进程内保存的内存数据，本次进程启动后应作废
                        if (cursorInfo != null && cursorInfo.updateTime == 0L) {
                            keysToRemove.add(key.name)
                            logger.d(TAG, "Removing ephemeral cursor from previous process:$key ${cursorInfo.step} ${cursorInfo.ringType}")
                        } else {
                            // compute keeps whatever this process wrote for a touched key, or
                            // keeps it absent after remove. Values that fail to parse still land
                            // in the cache, and get then returns null for them.
                            cache.compute(key.name) { k, old -> if (touchedKeys.containsKey(k)) old else it }
                        }
                    }
                }
                if (keysToRemove.isNotEmpty()) {
                    // Keys touched after the snapshot are not deleted, so a fresh save from this
                    // process is not wiped out.
                    dataStore.edit { prefsEditor ->
                        keysToRemove.forEach { if (!touchedKeys.containsKey(it)) prefsEditor.remove(stringPreferencesKey(it)) }
                    }
                    logger.d(TAG, "Removed ${keysToRemove.size} ephemeral cursors")
                }
                // The size also counts entries saved in this process before or during preload.
                logger.d(TAG, "Cursor preload completed, size=${cache.size}")
            } catch (e: Exception) {
                logger.e(TAG, "Cursor preload failed $e")
            }
        }
    }

    /**
     * 删除指定国家和主备的游标信息
     */
    fun remove(country: String, host: String, matchedRuleIds: List<String> = emptyList()) {
        val cacheKey = buildKey(country, host, matchedRuleIds)
        // The key is marked before the cache is changed, so a concurrent preload compute sees the
        // mark and does not restore the old value.
        touchedKeys[cacheKey] = true
        cache.remove(cacheKey)
        scope.launch {
            try {
                val prefKey = stringPreferencesKey(cacheKey)
                dataStore.edit { it.remove(prefKey) }
            } catch (e: Exception) {
                logger.e(TAG, "Failed to remove cursor: $cacheKey $e")
            }
        }
    }
    /**
     * 保存主备位置
     * @param country 国家代码
     * @param host 主机
     * @param cursorInfo 主备位置信息
     */
    fun save(country: String, host: String, matchedRuleIds: List<String>, cursorInfo: CursorInfo) {
        val cacheKey = buildKey(country, host, matchedRuleIds)
        val serialized = serialize(cursorInfo)
        // A cursor saved with updateTime 0 is still written to disk, but the next process's
        // preload deletes it.
        touchedKeys[cacheKey] = true
        cache[cacheKey] = serialized
        scope.launch {
            try {
                val prefKey = stringPreferencesKey(cacheKey)
                dataStore.edit { it[prefKey] = serialized }
                logger.d(TAG, "Cursor saved: $cacheKey -> ${cursorInfo.step} @ ${cursorInfo.ringType}")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to save cursor: $cacheKey $e")
            }
        }
    }
}
