/*
 * Main-thread work goes through one Handler on the main looper, and background work goes through a
 * cached thread pool. Delayed background work waits on a single scheduler thread, then moves to
 * the pool. All three are created lazily on first use. The many aliases only forward to these
 * paths.
 */
package com.calsatra.android.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Runs work on the main thread or on a shared background pool. */
object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Creates threads as needed and reuses idle ones; the number of threads is not bounded.
     */
    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool() }
    private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

    /**
     * A thread without a looper gets null here and so counts as not main.
     */
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Posts to the main thread. */
    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        // The delay is measured in uptime, so time in deep sleep does not count toward it.
        mainHandler.postDelayed(runnable, delayMillis)
    }

    /** Runs at once when called on the main thread, else posts there. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable finishes before this returns. Elsewhere it runs later,
        // after the messages already queued.
        if (isMainThread()) runnable.run() else mainHandler.post(runnable)
    }

    @JvmStatic
    fun runOnMain(runnable: Runnable) = runOnUiThread(runnable)

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) = runOnUiThread(runnable)

    @JvmStatic
    fun runOnUi(runnable: Runnable) = runOnUiThread(runnable)

    /** Runs on the background pool. */
    @JvmStatic
    fun execute(runnable: Runnable) {
        pool.execute(runnable)
    }

    @JvmStatic
    fun executeDelayed(runnable: Runnable, delayMillis: Long) {
        // The scheduler thread only hands the task to the pool, so a long task never delays other
        // scheduled ones.
        scheduler.schedule({ pool.execute(runnable) }, delayMillis, TimeUnit.MILLISECONDS)
    }

    @JvmStatic
    fun runOnIo(runnable: Runnable) = execute(runnable)

    @JvmStatic
    fun runOnIoDelayed(runnable: Runnable, delayMillis: Long) = executeDelayed(runnable, delayMillis)

    @JvmStatic
    fun runInBackground(runnable: Runnable) = execute(runnable)

    @JvmStatic
    fun runOnBackground(runnable: Runnable) = execute(runnable)

    @JvmStatic
    fun runOnWorkerThread(runnable: Runnable) = execute(runnable)

    @JvmStatic
    fun runAsync(runnable: Runnable) = execute(runnable)
}
