/*
 * Runs tasks on three background looper threads, for IO, low-priority queued work and general
 * work, each started when the object is first used. Each postTo method queues its task in order on
 * its thread's handler, wrapped by runCatchingOrNull, unless paused is set, in which case the task
 * is dropped rather than deferred.
 */
package com.calsatra.android.startup3

import android.os.Handler
import android.os.HandlerThread
import com.calsatra.android.extension.runCatchingOrNull

object BackgroundExecutor {

    /**
     * Volatile so posting threads see a change at once; it is read only when posting, so tasks
     * already queued still run.
     */
    @Volatile
    private var paused = false

    private val ioThread = HandlerThread("AppIOThread").apply { start() }
    private val ioHandler = Handler(ioThread.looper)

    private val queueThread = HandlerThread("unimportantQueueTask").apply { start() }
    private val queueHandler = Handler(queueThread.looper)

    private val workerThread = HandlerThread("AppWorkerThread").apply { start() }
    private val workerHandler = Handler(workerThread.looper)

    private fun runOnIoThread(task: () -> Unit) {
        runCatchingOrNull { task() }
    }

    private fun runOnQueueThread(task: () -> Unit) {
        runCatchingOrNull { task() }
    }

    private fun runOnWorkerThread(task: () -> Unit) {
        runCatchingOrNull { task() }
    }

    fun postToIo(task: () -> Unit) {
        if (!paused) {
            ioHandler.post { runOnIoThread(task) }
        }
    }

    fun postToQueue(task: () -> Unit) {
        if (!paused) {
            queueHandler.post { runOnQueueThread(task) }
        }
    }

    fun postToWorker(task: () -> Unit) {
        if (!paused) {
            workerHandler.post { runOnWorkerThread(task) }
        }
    }
}
