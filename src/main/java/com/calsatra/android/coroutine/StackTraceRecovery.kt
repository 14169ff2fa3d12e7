/*
 * Builds a synthetic stack frame whose class is the coroutine marker plus the given name and whose
 * method is "_".
 */
package com.calsatra.android.coroutine

object StackTraceRecovery {

    private const val COROUTINE_MARKER = "_COROUTINE"

    @JvmStatic
    fun recoverStackTrace(throwable: Throwable, name: String): StackTraceElement {

        return createCoroutineStackTraceElement(throwable, name)
    }

    private fun createCoroutineStackTraceElement(throwable: Throwable, name: String): StackTraceElement {
        // File name and line come from the throwable's first frame, so its stack trace must be
        // non-empty.
        val stackTrace = throwable.stackTrace
        return StackTraceElement(COROUTINE_MARKER + "." + name, "_", stackTrace[0].fileName, stackTrace[0].lineNumber)
    }
}
