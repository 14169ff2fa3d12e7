/*
 * Skips a null receiver. With no cause, a close() failure propagates; with a cause, it is added to
 * that cause and not rethrown.
 */
package com.calsatra.android.io

/**
 * 关闭资源；有主异常时把 close() 的异常作为 suppressed 附加到主异常上
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun AutoCloseable?.closeFinally(cause: Throwable?) {
    if (this == null) return
    if (cause == null) {
        close()
        return
    }

    try {
        close()
    } catch (closeError: Throwable) {
        cause.addSuppressed(closeError)
    }
}
