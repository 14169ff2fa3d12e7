/*
 * Tells callers whether the current call comes after the first two, using one atomic counter
 * shared by every thread.
 */
package com.galtenor.kxqp.util

import java.util.concurrent.atomic.AtomicInteger

object CallCounter {
    private val callCount = AtomicInteger(-1) // 线程安全的计数器

    fun isNotFirstCall(): Boolean {
        // 获取当前计数并自增
        val currentCount = callCount.getAndIncrement()
        // 计数从 -1 开始，前两次调用返回 false
        if (currentCount <= 0) {
            return false
        }
        // 之后的调用返回 true
        return true
    }
}
