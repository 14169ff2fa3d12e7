/*
 * Copies a SharedPreferences file into an MMKV store once and records completion as an int flag of
 * 1 under sp_migrated_to_mmkv_version inside that store. needsMigration reads that flag and caches
 * the answer in memory, keyed by the MMKV instance's hash code. migrate copies every entry, checks
 * the copy with verifyMigration and then sets the flag, or calls rollback to clear it when the
 * check fails. A fixed set of storage files is only flagged and never copied.
 */
package com.calsatra.android.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.utils2.StorageFile
import com.tencent.mmkv.MMKV
import java.util.concurrent.ConcurrentHashMap

object MmkvMigrator {

    /**
     * Maps an MMKV hash code to true once migrated and to false while migration is pending; an
     * absent entry means the flag has not been read yet.
     */
    private val migratedMmkvs = ConcurrentHashMap<Int, Boolean>()

    /**
     * 检查MMKV实例是否需要从SP迁移
     * @param mmkv MMKV实例
     * @return 是否需要迁移
     */
    fun needsMigration(mmkv: MMKV): Boolean {
        val mmkvId = mmkv.hashCode()
        val migrated = migratedMmkvs[mmkvId]
        if (migrated != null) {
            return !migrated
        }
        try {
            val migrationFlag = mmkv.getInt(
                "sp_migrated_to_mmkv_version",
                0
            )
            // A flag of 0, which is also the default when the key is absent, returns true and
            // caches false; a flag of 1 returns false.
            val needsMigration = migrationFlag < 1
            migratedMmkvs[mmkvId] = !needsMigration
            return needsMigration
        } catch (e: Exception) {
            LogUtil.logError(
                "MMKVMigrationUtil",
                "Failed to check migration status, e=$e"
            )
            // A failed read is treated as needing migration and is not cached, so the next call
            // reads the flag again.
            return true
        }
    }

    /**
     * 从SharedPreferences迁移到MMKV
     * @param context 上下文
     * @param spFileName SharedPreferences文件名
     * @param mmkvFileName MMKV文件名，为空时使用spFileName
     * @param callback 迁移回调
     */
    fun migrate(
        context: Context,
        spFileName: String,
        mmkvFileName: String? = null,
        callback: MigrationListener? = null
    ) {
        val startTime = System.currentTimeMillis()
        // With no MMKV file name, the store uses the SP file's name; a null store makes the rest
        // of this method do nothing.
        val mmkv = MMKVUtils.getMMKV(mmkvFileName ?: spFileName)

        // These SP files are only marked as migrated, their data is not copied
        val skipDecoFileNames = listOf(
            StorageFile.STRATEGY.fileName,
            StorageFile.DNS.fileName,
            StorageFile.PRIVATE.fileName,
            StorageFile.PUBLIC.fileName
        )
        // Errors while flagging a skipped file are swallowed by runCatchingOrNull, and the method
        // returns either way.
        if (skipDecoFileNames.contains(spFileName)) {
            runCatchingOrNull {
                mmkv?.putInt("sp_migrated_to_mmkv_version", 1)
                mmkv?.let { migratedMmkvs[it.hashCode()] = true }
            }
            return
        }

        if (mmkv != null && needsMigration(mmkv)) {
            // The lock makes copies of all files run one at a time, and any wait for it counts
            // toward the duration measured below.
            synchronized(this) {
                val sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
                try {
                    val allEntries = sp.all
                    val editor = mmkv.edit()
                    val totalCount = allEntries.size
                    var processedCount = 0

                    for (entry in allEntries.entries) {
                        val key = entry.key
                        val value = entry.value
                        // Values of any other type are not copied but still count toward progress;
                        // with 3 entries the callback sees (1, 3), (2, 3), (3, 3).
                        when (value) {
                            is String -> editor.putString(key, value)
                            is Int -> editor.putInt(key, value)
                            is Long -> editor.putLong(key, value)
                            is Float -> editor.putFloat(key, value)
                            is Boolean -> editor.putBoolean(key, value)
                            is Set<*> -> @Suppress("UNCHECKED_CAST") editor.putStringSet(key, value as Set<String>)
                        }
                        processedCount++
                        callback?.onProgress(processedCount, totalCount)
                    }
                    editor.apply()

                    // 数据一致性校验
                    val verifyResult = verifyMigration(sp, mmkv)
                    // On a failed check neither onComplete nor onError is called, and returning
                    // here also skips the duration log below.
                    if (!verifyResult) {
                        LogUtil.logError("MMKVMigrationUtil", "Migration verification failed for $spFileName")
                        rollback(mmkv)
                        return
                    }

                    // 标记迁移完成
                    mmkv.putInt("sp_migrated_to_mmkv_version", 1)
                    migratedMmkvs[mmkv.hashCode()] = true
                    LogUtil.logDebug("MMKVMigrationUtil", "Successfully migrated SP file $spFileName to MMKV")
                    callback?.onComplete()
                } catch (e: Exception) {
                    LogUtil.logError("MMKVMigrationUtil", "Failed to migrate SP file $spFileName to MMKV,e:$e")
                    callback?.onError(e)
                }
            }

            // 性能监控：检查迁移耗时
            val duration = System.currentTimeMillis() - startTime
            LogUtil.logDebug("MMKVMigrationUtil", "Migration completed in ${duration}ms")
            if (duration > 1000) {
                LogUtil.logWarn("MMKV", "Migration took too long: ${duration}ms")
            }
        }
    }

    /**
     * 验证迁移完整性
     */
    private fun verifyMigration(sp: SharedPreferences, mmkv: MMKV): Boolean {
        val spEntries = sp.all
        // Each SP entry is read back from MMKV and compared by value; an SP value of any type not
        // listed counts as a mismatch.
        val verificationResult = spEntries.entries.associate { entry ->
            val key = entry.key
            val spValue = entry.value
            val mmkvValue = when (spValue) {
                is String -> mmkv.getString(key, null) == spValue
                is Int -> mmkv.getInt(key, Int.MIN_VALUE) == spValue
                is Long -> mmkv.getLong(key, Long.MIN_VALUE) == spValue
                is Float -> mmkv.getFloat(key, Float.MIN_VALUE) == spValue
                is Boolean -> mmkv.getBoolean(key, false) == spValue
                is Set<*> -> mmkv.getStringSet(key, null) == spValue
                else -> false
            }
            key to mmkvValue
        }
        // Verification passes only if every key matches; an empty SP file passes.
        return verificationResult.all { it.value }
    }

    /**
     * 回滚迁移
     */
    fun rollback(mmkv: MMKV) {
        // Only the flag and the cached status are reset; the copied keys stay in MMKV and are
        // written again by the next migrate call.
        try {
            // 清除迁移标记
            mmkv.putInt("sp_migrated_to_mmkv_version", 0)
            migratedMmkvs.remove(mmkv.hashCode())
        } catch (e: Exception) {
            LogUtil.logError("MMKVMigrationUtil", "Rollback failed, e:$e")
        }
    }
}
