package com.calsatra.android.startup3

import com.galtenor.kxqp.util.LogUtil
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Every scope uses a SupervisorJob, so one failing child neither cancels its siblings nor the
 * scope.
 */
object AppDispatchers {

    /** IO scope whose uncaught exceptions are ignored. */
    val appScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + SilentExceptionHandler
    )

    /** Main-thread scope, created on first use; uncaught exceptions are ignored. */
    val mainScope: CoroutineScope by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // PUBLICATION mode may run this initializer on several threads at once; only the first
        // result is kept, so extra scopes can be built and dropped.
        CoroutineScope(SupervisorJob() + Dispatchers.Main + MainExceptionHandler)
    }

    /** Scope on the CPU-bound default dispatcher; uncaught exceptions are ignored. */
    val cpu = CoroutineScope(SupervisorJob() + Dispatchers.Default + SilentExceptionHandler)

    /** Scope on the startup dispatcher; uncaught exceptions are logged. */
    val startupScope = CoroutineScope(
        SupervisorJob() + StartupExecutors.dispatcher + CoroutineName("startupScope") + StartupExceptionHandler
    )

    /**
     * With a handler in the context, uncaught exceptions from launched coroutines end here instead
     * of the thread's default handler.
     */
    private object SilentExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions are ignored
        }
    }

    private object StartupExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Only the message is logged, which may be null; the stack trace is not kept.
            LogUtil.log("ComApp", "startUpExceptionHandler: ${exception.message}")
        }
    }

    private object MainExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions are ignored
        }
    }
}
