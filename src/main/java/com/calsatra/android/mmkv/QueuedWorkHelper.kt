/*
 * Uses reflection on the platform's private android.app.QueuedWork class to count, check and clear
 * pending SharedPreferences write finishers. The object's init block runs initReflection once.
 * That call looks up whichever known field names exist, stores them in the nullable Field slots,
 * and sets initialized only when it finds a usable field. While initialized is false, each public
 * method returns a neutral result: 0, false, or no action. Otherwise each method picks a mode from
 * the fields found: either the pending-finishers map plus the work list, or the finishers list.
 * Each public method catches its own reflection errors.
 */
package com.calsatra.android.mmkv

import android.os.Build
import com.galtenor.kxqp.util.LogUtil
import java.lang.reflect.Field
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * QueuedWork 工具类，用于处理 Android SharedPreferences 异步写入锁和清理操作
 */
object QueuedWorkHelper {

    /**
     * Set true only by initReflection once it finds a usable field; each public method checks it
     * first.
     */
    private var initialized = false
    private var sPendingWorkFinishersField: Field? = null
    private var sFinishersField: Field? = null
    private var sWorkField: Field? = null
    /**
     * Used only to set the QueuedWork flag to true after removeQueuedWorkLock clears the
     * pending-finishers map.
     */
    private var sCanDelayField: Field? = null

    /**
     * Runs on first access to the object, so the field lookup is done before any public method
     * body runs.
     */
    init {
        try {
            initReflection()
        } catch (e: Exception) {
            LogUtil.logError("QueuedWorkHelper", "Failed to initialize QueuedWorkHelper: ${e.message}")
        }
    }

    /**
     * 获取待处理的 QueuedWork 任务数量
     * @return 待处理的任务数量
     */
    @JvmStatic
    fun getPendingWorkCount(): Int {
        if (!initialized) {
            return 0
        }

        return try {
            // Map mode wins when both the map and the list fields were found. For example, a map
            // of 2 finishers and a work list of 3 give 5; sWork is counted only in this mode.
            when {
                // sPendingWorkFinishers 模式
                sPendingWorkFinishersField != null -> {
                    // If the field holds a different type, as? yields null, which counts as 0 and
                    // does not throw.
                    val sPendingWorkFinishers = sPendingWorkFinishersField!!.get(null) as? LinkedHashMap<*, *>
                    val pendingCount = sPendingWorkFinishers?.size ?: 0
                    val workCount = (sWorkField?.get(null) as? LinkedList<*>)?.size ?: 0
                    pendingCount + workCount
                }
                // sFinishers 模式
                sFinishersField != null -> {
                    val finishers = sFinishersField!!.get(null) as? LinkedList<*>
                    finishers?.size ?: 0
                }
                else -> 0
            }
        } catch (e: Exception) {
            // 静默失败，不记录日志
            0
        }
    }

    /**
     * 检查是否存在待处理的 QueuedWork 任务
     * @return true 如果存在待处理的数据，false 否则
     */
    @JvmStatic
    fun hasPendingWork(): Boolean {
        if (!initialized) {
            return false // 未初始化时不触发清理
        }

        return try {
            var pendingCount = 0
            var workCount = 0
            var finisherCount = 0

            // Uses the same mode choice as getPendingWorkCount. If only sWork was found,
            // initialized is true, yet this call takes the else branch and returns false.
            when {
                sPendingWorkFinishersField != null -> {
                    val sPendingWorkFinishers = sPendingWorkFinishersField!!.get(null) as? LinkedHashMap<*, *>
                    pendingCount = sPendingWorkFinishers?.size ?: 0
                    workCount = (sWorkField?.get(null) as? LinkedList<*>)?.size ?: 0
                }
                sFinishersField != null -> {
                    val finishers = sFinishersField!!.get(null) as? LinkedList<*>
                    finisherCount = finishers?.size ?: 0
                }
                else -> return false
            }

            val hasPending = pendingCount > 0 || workCount > 0 || finisherCount > 0

            hasPending
        } catch (e: Exception) {
            // 检查失败时，为了安全起见，不触发清理操作
            LogUtil.logError("QueuedWorkHelper", "Failed to check pending work: ${e.message}")
            false
        }
    }

    /**
     * 初始化反射，获取 QueuedWork 的私有字段
     * 支持多种字段名称
     */
    private fun initReflection() {
        try {
            val queuedWorkClass = Class.forName("android.app.QueuedWork")

            var foundFields = 0

            // Tries both s- and m-prefixed names. A later match for the same role overwrites an
            // earlier one, so mPendingWorkFinishers would replace sPendingWorkFinishers if both
            // existed.
            for (fieldName in arrayOf("sPendingWorkFinishers", "sFinishers", "sWork", "sCanDelay", "mPendingWorkFinishers", "mFinishers", "mWork")) {
                try {
                    val field = queuedWorkClass.getDeclaredField(fieldName)
                    // Needed because the fields are private; later calls read and write them with
                    // get(null) and set(null), as static fields.
                    field.isAccessible = true
                    when (fieldName) {
                        "sPendingWorkFinishers", "mPendingWorkFinishers" -> sPendingWorkFinishersField = field
                        "mFinishers", "sFinishers" -> sFinishersField = field
                        "mWork", "sWork" -> sWorkField = field
                        "sCanDelay" -> sCanDelayField = field
                    }
                    // Counts every name that resolved, including sCanDelay; the count is used only
                    // in the log message.
                    foundFields++
                    LogUtil.logDebug("QueuedWorkHelper", "Found field: $fieldName")
                } catch (e: NoSuchFieldException) {
                    // 字段不存在，继续尝试下一个
                }
            }

            // A found sCanDelay field alone does not count as usable, so initialized stays false.
            if (sPendingWorkFinishersField == null && sWorkField == null && sFinishersField == null) {
                LogUtil.logWarn("QueuedWorkHelper", "QueuedWork reflection failed: no usable fields found (Android ${Build.VERSION.SDK_INT})")
                // 列出所有可用字段以便调试
                listQueuedWorkFields(queuedWorkClass)
                return
            }

            initialized = true
            val fieldMode = when {
                sPendingWorkFinishersField != null -> "sPendingWorkFinishers mode"
                sFinishersField != null -> "sFinishers mode (Android 12+)"
                else -> "Fallback mode"
            }
            LogUtil.logDebug("QueuedWorkHelper", "QueuedWork reflection initialized successfully (Android ${Build.VERSION.SDK_INT}, found $foundFields fields, $fieldMode)")
        } catch (e: Exception) {
            LogUtil.logError("QueuedWorkHelper", "initReflection error: ${e.message}")
            // Also reached if Class.forName fails, which leaves each public method in its neutral
            // state.
            initialized = false
        }
    }

    /**
     * 列出 QueuedWork 类的所有字段，用于调试
     */
    private fun listQueuedWorkFields(queuedWorkClass: Class<*>) {
        try {
            val fields = queuedWorkClass.declaredFields
            val fieldNames = fields.map { it.name }.joinToString(", ")
            LogUtil.logWarn("QueuedWorkHelper", "QueuedWork available fields (${fields.size}): $fieldNames")
        } catch (e: Exception) {
            LogUtil.logError("QueuedWorkHelper", "Failed to list QueuedWork fields: ${e.message}")
        }
    }

    /**
     * 清理 QueuedWork 锁，避免触发 ANR
     */
    @JvmStatic
    fun removeQueuedWorkLock() {
        // Only one mode runs, chosen in the same order as in the other methods; the sWork list is
        // never cleared here.
        if (!initialized) {
            LogUtil.logWarn("QueuedWorkHelper", "QueuedWorkHelper not initialized, skip removeQueuedWorkLock")
            return
        }

        try {
            var clearedCount = 0

            when {
                // sPendingWorkFinishers 模式
                sPendingWorkFinishersField != null -> {
                    val sPendingWorkFinishers = sPendingWorkFinishersField!!.get(null) as? LinkedHashMap<*, *>
                    val finishersCount = sPendingWorkFinishers?.size ?: 0

                    if (finishersCount > 0) {
                        LogUtil.logWarn("QueuedWorkHelper", "Found $finishersCount pending work finishers, clearing to avoid ANR")
                        // The field value is QueuedWork's own map, so clear() empties it inside
                        // the framework. sCanDelay is set to true only when something was cleared.
                        sPendingWorkFinishers?.clear()
                        clearedCount += finishersCount

                        // 设置 sCanDelay = true
                        sCanDelayField?.set(null, true)
                    }
                }
                // sFinishers 模式
                sFinishersField != null -> {
                    val finishers = sFinishersField!!.get(null) as? LinkedList<*>
                    val finishersCount = finishers?.size ?: 0

                    if (finishersCount > 0) {
                        LogUtil.logWarn("QueuedWorkHelper", "Found $finishersCount finishers (sFinishers mode), clearing to avoid ANR")
                        finishers?.clear()
                        clearedCount += finishersCount
                    }
                }
            }

            // Nothing is logged when the collections were already empty or could not be read.
            if (clearedCount > 0) {
                LogUtil.logDebug("QueuedWorkHelper", "QueuedWork lock removed successfully (cleared $clearedCount items)")
            }
        } catch (e: Exception) {
            LogUtil.logError("QueuedWorkHelper", "Failed to remove QueuedWork lock: ${e.message}")
        }
    }
}
