/*
 * Carries a DnsContext for each thread while a step runs. withContext sets it around a block and
 * removes it afterwards, even if the block throws.
 */
package com.quick.sdk.domain.strategy.v2.dns

/**
 * DNS 上下文持有者：使用 ThreadLocal 在执行段步骤期间传递上下文。
 */
object DnsContextHolder {
    private val threadLocal = ThreadLocal<DnsContext?>()

    fun set(ctx: DnsContext?) {
        // Passing null removes the entry instead of storing a null.
        if (ctx == null) threadLocal.remove() else threadLocal.set(ctx)
    }

    fun get(): DnsContext? = threadLocal.get()

    fun clear() {
        threadLocal.remove()
    }

    inline fun <T> withContext(ctx: DnsContext?, block: () -> T): T {
        // 无上下文时直接执行，不改动当前线程已有的上下文
        if (ctx == null) return block()
        set(ctx)
        return try {
            block()
        } finally {
            clear()
        }
    }
}
