/*
 * Logging interface whose info, error and debug default to android.util.Log, so an implementer
 * must supply only isSensitiveLogOn, which the library checks before most messages.
 */
package com.calsatra.android.attribution

import android.util.Log

/**
 * 简易日志接口：可注入自定义实现
 */
interface Logger {
    fun info(tag: String, msg: String) { Log.w(tag, msg) }
    fun error(tag: String, msg: String, throwable: Throwable? = null) { if (throwable != null) Log.e(tag, msg, throwable) else Log.e(tag, msg) }
    fun debug(tag: String, msg: String) { Log.d(tag, msg) }
    fun isSensitiveLogOn(): Boolean

    companion object {
        /** 默认实现：依赖 Android Log */
        val defaultLogger: Logger = object : Logger {
            // Always false, so the default logger suppresses every message guarded by
            // isSensitiveLogOn.
            private val sensitiveLogOn = false
            override fun isSensitiveLogOn(): Boolean { return sensitiveLogOn}
        }
    }
}
