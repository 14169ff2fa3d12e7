/*
 * Declares a tagged logger with debug and error calls and a sensitive-log switch.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 日志接口
 */
interface ILogger {
    fun d(tag: String, message: String)
    fun e(tag: String, message: String)
    fun e(tag: String, throwable: Throwable)
    fun isSensitiveLogOn(): Boolean
}
