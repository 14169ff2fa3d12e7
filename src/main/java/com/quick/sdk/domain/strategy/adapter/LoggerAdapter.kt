/*
 * Routes ILogger calls to LogUtil, passing error messages as lambdas that are built only when
 * LogUtil evaluates them.
 */
package com.quick.sdk.domain.strategy.adapter

import com.galtenor.kxqp.util.LogUtil
import com.quick.sdk.domain.strategy.api.ILogger

/**
 * ILogger 的默认实现
 *
 * 基于 LogUtil 实现。
 */
class LoggerAdapter : ILogger {
    override fun d(tag: String, message: String) {
        LogUtil.debug(tag, message)
    }

    override fun e(tag: String, message: String) {
        LogUtil.error(tag) { message }
    }

    /**
     * Logs only the throwable's message, with fixed text when it is null; the stack trace is not
     * passed on.
     */
    override fun e(tag: String, throwable: Throwable) {
        LogUtil.error(tag) { throwable.message ?: "Unknown error" }
    }

    /**
     * Always false.
     */
    override fun isSensitiveLogOn(): Boolean {
        return false
    }
}
