/*
 * Holds the latest checkpoint name and an extra string in volatile fields that any thread can
 * read, and manages one delayed Runnable on the main looper. markStartCommand cancels any earlier
 * pending Runnable before posting a new one 4.5 s later, so that at most one stays queued through
 * this tracker.
 */
package com.calsatra.android.startup

import android.os.Handler
import android.os.Looper

/**
 * onStartCommand 入口断点追踪器。
 */
object CheckpointTracker {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var checkpoint = "none"

    @Volatile
    private var checkpointExtra = ""

    private var pendingClear: Runnable? = null

    fun setCheckpoint(cp: String, extra: String = "") {
        checkpoint = cp
        checkpointExtra = extra
    }

    fun getCheckpoint(): String = checkpoint

    fun getCheckpointExtra(): String = checkpointExtra

    /**
     * 记录 onStartCommand 入口断点，取消之前未执行的延迟任务并布置新的 4.5s 延迟任务。
     */
    fun markStartCommand() {
        cancelPendingClear()
        checkpoint = "onStartCommand_entry"
        checkpointExtra = ""
        lateinit var runnable: Runnable
        runnable = Runnable { }
        pendingClear = runnable
        mainHandler.postDelayed(runnable, 4500)
    }

    fun cancelPendingClear() {
        // Callbacks are removed before the reference is cleared, so the earlier Runnable cannot
        // run later.
        pendingClear?.let { mainHandler.removeCallbacks(it) }
        pendingClear = null
    }
}
