/*
 * Exercises the QueuedWorkHelper calls against a burst of SharedPreferences writes and reports the
 * result only through log lines. The public entry hands off to a coroutine that does the writes on
 * the IO dispatcher. It then switches to the main dispatcher to read the pending-work count, call
 * removeQueuedWorkLock and read the count again. Nothing is returned to the caller, so success or
 * failure shows only in the logs.
 */
package com.calsatra.android.mmkv

import android.content.Context
import com.galtenor.kxqp.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ANR 修复测试辅助类
 *
 * 提供手动触发 QueuedWork ANR 测试的方法
 */
object AnrTestHelper {

    /**
     * 触发 QueuedWork ANR 测试
     * 创建大量 SharedPreferences 写入操作，模拟 ANR 场景
     */
    fun runAnrTest(context: Context) {
        // Returns at once, because all work runs in the coroutine started below, so the caller is
        // never blocked.
        launchAnrTest(context)
    }

    private fun launchAnrTest(context: Context) {
        // GlobalScope ties the job to no lifecycle, so it keeps running after the calling
        // component is gone. Dispatchers.IO keeps the 1500 writes off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                LogUtil.logWarn(
                    "QueuedWorkTest",
                    "Step 1: Creating massive SharedPreferences writes..."
                )

                // Create many SP write operations
                val prefs = context.getSharedPreferences("test_anr_fix", Context.MODE_PRIVATE)
                val startTime = System.currentTimeMillis()

                // Each iteration calls apply(), which updates the in-memory map and schedules the
                // disk write asynchronously, so the time logged below measures queuing rather than
                // persistence. Embedding the current time makes each value differ from the last.
                for (i in 0 until 1500) {
                    prefs.edit().putString("test_key_$i", "test_value_${System.currentTimeMillis()}")
                        .apply()
                }

                val endTime = System.currentTimeMillis()
                LogUtil.logWarn(
                    "QueuedWorkTest",
                    "Created 1500 SP operations in ${endTime - startTime}ms"
                )

                // The status check and removal run on the main dispatcher. An exception thrown
                // inside still propagates out of withContext to the catch below.
                withContext(Dispatchers.Main) {
                    LogUtil.logWarn(
                        "QueuedWorkTest",
                        "Step 2: Checking QueuedWork status immediately..."
                    )

                    val pendingCount = QueuedWorkHelper.getPendingWorkCount()
                    val hasPending = QueuedWorkHelper.hasPendingWork()

                    LogUtil.logWarn(
                        "QueuedWorkTest",
                        "QueuedWork status: pending=$pendingCount, hasPending=$hasPending"
                    )

                    // A count of zero skips the removal step entirely. The three reasons that
                    // follow are only logged, and none of them is checked.
                    if (pendingCount > 0) {
                        LogUtil.logWarn(
                            "QueuedWorkTest",
                            "Step 3: Testing removeQueuedWorkLock()..."
                        )

                        QueuedWorkHelper.removeQueuedWorkLock()

                        val afterRemovePending = QueuedWorkHelper.getPendingWorkCount()
                        LogUtil.logWarn(
                            "QueuedWorkTest",
                            "After removal: pending=$afterRemovePending (before=$pendingCount)"
                        )

                        // Success needs a strict drop in the count. With 5 pending before and 5
                        // after, the run is logged as failed; with 5 then 2, it reports 3 removed.
                        if (afterRemovePending < pendingCount) {
                            LogUtil.logWarn(
                                "QueuedWorkTest",
                                "✅ SUCCESS: QueuedWork cleared! Removed ${pendingCount - afterRemovePending} items"
                            )
                        } else {
                            LogUtil.logError("QueuedWorkTest", "❌ FAILED: QueuedWork not cleared properly")
                        }
                    } else {
                        LogUtil.logWarn(
                            "QueuedWorkTest",
                            "⚠️ No pending work detected. Possible reasons:"
                        )
                        LogUtil.logWarn(
                            "QueuedWorkTest",
                            "  1. MMKV is being used instead of SharedPreferences"
                        )
                        LogUtil.logWarn(
                            "QueuedWorkTest",
                            "  2. Write operations completed too fast"
                        )
                        LogUtil.logWarn(
                            "QueuedWorkTest",
                            "  3. QueuedWorkHelper reflection failed"
                        )
                    }

                    LogUtil.logWarn("QueuedWorkTest", "========== ANR Test Completed ==========")
                }
            } catch (e: Exception) {
                // Exceptions are logged and swallowed here, so a failed run never reaches the
                // caller.
                LogUtil.logError("QueuedWorkTest", "Test failed: ${e.message}")
                e.printStackTrace()
            }
        }
    }
}
