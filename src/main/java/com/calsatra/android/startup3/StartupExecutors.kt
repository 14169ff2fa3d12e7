/*
 * Builds a small bounded thread pool for startup work and exposes it as a coroutine dispatcher.
 * Pool sizes come from the CPU count and threads come from newThread. A task the pool rejects is
 * posted to the main looper and handed back to the pool after 100 ms.
 */
package com.calsatra.android.startup3

import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

object StartupExecutors {
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    /**
     * Core size is the CPU count clamped to 1..2, so 8 CPUs give 2.
     */
    private val CORE_POOL_SIZE = max(1, min(CPU_COUNT, 2))
    /**
     * Max size is the CPU count capped at 4 but never below the core size; 8 CPUs give 4 and 1 CPU
     * gives 1.
     */
    private val MAX_POOL_SIZE = max(CORE_POOL_SIZE, min(CPU_COUNT, 4))
    private val THREAD_FACTORY = ThreadFactory { r -> newThread(r) }

    /** 线程池：启动任务执行器 */
    private val executor = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAX_POOL_SIZE,
        30L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>(64),
        THREAD_FACTORY,
        RejectedExecutionHandler { runnable, pool -> rejectedExecution(runnable, pool) }
    )

    val dispatcher = executor.asCoroutineDispatcher()

    private fun rejectedExecution(runnable: Runnable, pool: ThreadPoolExecutor) {
        // A shut-down pool also rejects tasks, so nothing is rescheduled in that case.
        if (pool.isShutdown) {
            // 线程池已关闭：不再投递任何任务
            return
        }
        // 使用Handler实现延时重试
        Handler(Looper.getMainLooper()).postDelayed({
            executeRetry(pool, runnable)
        }, 100)
    }

    /** 延迟重试一次，仍被拒绝则丢弃任务 */
    private fun executeRetry(pool: ThreadPoolExecutor, runnable: Runnable) {
        try {
            pool.execute(runnable)
        } catch (e: RejectedExecutionException) {
            // 仍然失败则丢弃任务
            Log.w("StartupExecutors","延迟重试仍失败，丢弃任务")
        }
    }

    /**
     * Priority is set inside the wrapped body, so it applies to the worker thread itself.
     */
    private fun newThread(r: Runnable) = Thread({
        // 线程优先级：后台线程，不争抢UI处理时间
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        r.run()
    }, "startup-init-${System.nanoTime()}").apply {
        // 以守护线程方式运行，避免阻止进程正常退出
        isDaemon = true
        // 捕获线程执行期间的未捕获异常
        uncaughtExceptionHandler = Thread.UncaughtExceptionHandler{thread: Thread, throwable: Throwable ->
            // 记录异常
            Log.e("StartupExecutors", "未捕获异常: ${thread.name}", throwable)
        }
    }

}
