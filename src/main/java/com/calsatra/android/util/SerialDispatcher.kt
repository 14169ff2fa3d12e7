/*
 * Sends every coroutine block to a one-thread executor, so coroutines sharing this dispatcher
 * never run in parallel.
 */
package com.calsatra.android.util

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/**
 * 在单个线程上按提交顺序执行任务的调度器
 */
class SerialDispatcher : CoroutineDispatcher() {
    private val executor = Executors.newFixedThreadPool(1)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.submit(Runnable { block.run() })
    }
}
