/*
 * Holds a single coroutine scope, created on first use, whose coroutines all run on one
 * SerialDispatcher thread.
 */
package com.calsatra.android.util

import kotlinx.coroutines.CoroutineScope

object AppScope {
    /**
     * 在单线程调度器上运行的协程作用域，首次使用时创建
     */
    val scope: CoroutineScope by lazy {
        // CoroutineScope() adds a plain Job here, so one failing child cancels the whole scope.
        CoroutineScope(SerialDispatcher())
    }
}
