package com.calsatra.android.startup3

/** Short names for posting work to BackgroundExecutor's threads. */
object TaskQueue {
    /** Runs on the queue thread, one task at a time in post order. */
    fun post(task: () -> Unit) = BackgroundExecutor.postToQueue(task)
    fun enqueue(task: () -> Unit) = BackgroundExecutor.postToQueue(task)
    fun execute(task: () -> Unit) = BackgroundExecutor.postToQueue(task)
    fun runAsync(task: () -> Unit) = BackgroundExecutor.postToQueue(task)

    /** Runs on the IO thread. */
    fun runInBackground(task: () -> Unit) = BackgroundExecutor.postToIo(task)

    /** Runs on the worker thread. */
    fun runOnWorker(task: () -> Unit) = BackgroundExecutor.postToWorker(task)
}
