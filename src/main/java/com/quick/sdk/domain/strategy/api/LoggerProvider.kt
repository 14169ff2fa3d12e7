/*
 * Holds the process-wide ILogger in a volatile field. It falls back to a logger that discards
 * everything, so reads never return null.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 全局 ILogger 提供者
 *
 * 用于注册 ILogger 实现。
 * 如果未注册，则使用默认的空实现。
 */
object LoggerProvider {
    @Volatile
    private var _logger: ILogger? = null

    var logger: ILogger
        get() = _logger ?: NoOpLogger
        set(value) {
            _logger = value
        }
}

/**
 * Used before any logger is registered. Every call is ignored, and sensitive logging reports off.
 */
private object NoOpLogger : ILogger {
    override fun d(tag: String, message: String) {}
    override fun e(tag: String, message: String) {}
    override fun e(tag: String, throwable: Throwable) {}
    override fun isSensitiveLogOn(): Boolean = false
}
