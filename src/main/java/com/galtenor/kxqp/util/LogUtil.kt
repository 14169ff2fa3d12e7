/*
 * Wraps android.util.Log behind a single on/off switch kept in the companion; it stays off until
 * setLoggingEnabled(true), which also sets Logger.enabled. Each write checks the switch first and
 * prefixes its tag with "rpd_", so tag "net" lands under "rpd_net". Message sources and lambdas
 * are evaluated only when logging is on, so building a costly message costs nothing while it is
 * off. The many short-named members at the end delegate to the same few writers.
 */
package com.galtenor.kxqp.util

import android.util.Log
import com.calsatra.android.logging.Logger

open class LogUtil {
    companion object {
        /**
         * Shared by every member and read through isLoggingEnabled.
         */
        private var enabled: Boolean = false

        fun logInfo(msg: String?) = logDebug("LogUtil", msg)

        fun logInfoAgent(tag: String, agent: MessageSource) {
            if (isLoggingEnabled) logDebug(tag, agent.getMessage())
        }

        fun logDebug(tag: String, msg: String?) {
            if (!isLoggingEnabled) return
            // The string template turns a null msg into "null".
            Log.d("rpd_$tag", "$msg")
        }

        fun logDebugSpace(tag: String, msg: String?, space: Any?) {
            if (!isLoggingEnabled) return
            // A non-null space adds its simple class name, e.g. a StringBuilder gives
            // "StringBuilder ,msg".
            val prefix = if (null == space) "" else space.javaClass.simpleName + " ,"
            Log.d("rpd_$tag", "$prefix$msg")
        }

        fun logErrorDefault(msg: String?) = logError("LogUtil", msg)

        fun logErrorAgent(tag: String, agent: MessageSource) {
            if (isLoggingEnabled) logError(tag, agent.getMessage())
        }

        fun logError(tag: String, msg: String?) {
            // Log.e takes a non-null message, so null is written as "null".
            if (isLoggingEnabled) Log.e("rpd_$tag", msg ?: "null")
        }

        fun logErrorThrowable(tag: String, msg: String?, tr: Throwable?) {
            if (isLoggingEnabled) Log.e("rpd_$tag", msg ?: "null", tr)
        }

        fun logErrorLazy(tag: String, throwable: Throwable, message: Function0<String?>) {
            // Appends ':' and the current Thread's toString to the message; a null message prints
            // "null".
            if (isLoggingEnabled) Log.e("rpd_$tag", message.invoke().toString() + ":" + Thread.currentThread(), throwable)
        }

        fun logFlow(msg: String?) = logDebug("app_flow", msg)

        fun interface MessageSource {
            fun getMessage(): String?
        }

        fun setLoggingEnabled(value: Boolean) {
            Logger.enabled = value
            enabled = value
            if (value) {
                // Written under the bare "LogUtil" tag without the rpd_ prefix, and only when
                // switching on.
                Log.d("LogUtil", "log on")
            }
        }

        fun logChunkedAgent(tag: String?, agent: MessageSource) {
            if (isLoggingEnabled) logChunked(tag ?: "", agent.getMessage() ?: "")
        }

        /**
         * Splits the text into 300-character debug lines: 650 chars log as 300, 300 and 50, while
         * exactly 300 chars or empty text log once.
         */
        fun logChunked(tag: String, txt: String) {
            if (!isLoggingEnabled) return
            val maxLogSize = 300
            var current = txt
            while (current.length > maxLogSize) {
                val sub = current.substring(0, maxLogSize)
                logDebug(tag, sub)
                current = current.substring(maxLogSize)
            }
            logDebug(tag, current)
        }

        fun logWarnAgent(tag: String, agent: MessageSource) {
            if (isLoggingEnabled) logWarn(tag, agent.getMessage())
        }

        fun logWarn(tag: String, msg: String?) {
            if (isLoggingEnabled) Log.w("rpd_$tag", msg ?: "null")
        }

        fun logWarnThrowable(tag: String, msg: String?, tr: Throwable?) {
            if (isLoggingEnabled) Log.w("rpd_$tag", msg ?: "null", tr)
        }

        /**
         * 是否 开启 debug 日志
         */
        @get:JvmName("isLoggingEnabledValue")
        val isLoggingEnabled: Boolean
            get() = enabled

        /**
         * Returns the same value as the property, whose JVM getter is renamed to
         * isLoggingEnabledValue so the two don't clash.
         */
        fun isLoggingEnabled(): Boolean = enabled

        // The same calls under the other names that callers use.
        val instance: Companion get() = this
        @JvmStatic fun log(tag: String, msg: String?) = logDebug(tag, msg)
        /**
         * Lambda overloads like this one run the lambda only after the switch check.
         */
        fun log(tag: String, message: () -> String?) { if (isLoggingEnabled) logDebug(tag, message()) }
        fun d(tag: String, msg: String?) = logDebug(tag, msg)
        fun d(tag: String, message: () -> String?) { if (isLoggingEnabled) logDebug(tag, message()) }
        fun debug(tag: String, msg: String?) = logDebug(tag, msg)
        fun debugTag(tag: String, msg: String?) = logDebug(tag, msg)
        fun logWithTag(tag: String, msg: String?) = logDebug(tag, msg)
        fun c(tag: String, msg: String?) = logDebug(tag, msg)
        fun info(msg: String?) = logInfo(msg)
        fun info(tag: String, msg: String?) = logDebug(tag, msg)
        fun i(tag: String, msg: String?) = logDebug(tag, msg)
        /**
         * Unlike the other i overload, this writes at info level and attaches the throwable; a
         * null message prints "null".
         */
        fun i(tag: String, tr: Throwable?, message: () -> String?) { if (isLoggingEnabled) Log.i("rpd_$tag", "${message()}", tr) }
        fun warn(tag: String, msg: String?) = logWarn(tag, msg)
        fun w(tag: String, msg: String?) = logWarn(tag, msg)
        fun w(tag: String, message: () -> String?) { if (isLoggingEnabled) logWarn(tag, message()) }
        fun error(tag: String, msg: String?) = logError(tag, msg)
        fun error(tag: String, message: () -> String?) { if (isLoggingEnabled) logError(tag, message()) }
        fun e(tag: String, msg: String?) = logError(tag, msg)
        fun e(tag: String, msg: String?, tr: Throwable?) = logErrorThrowable(tag, msg, tr)
        fun e(tag: String, message: () -> String?) { if (isLoggingEnabled) logError(tag, message()) }
        fun isDebug() = isLoggingEnabled
        fun isLogEnabled() = isLoggingEnabled
        fun isEnabled() = isLoggingEnabled
        fun isDebuggable() = isLoggingEnabled
        fun isDebugEnabled() = isLoggingEnabled
        fun isLogging() = isLoggingEnabled
    }
}
