/*
 * Application base that registers itself with ContextProvider as soon as a base context is
 * attached. It clears the front flag in DataStore2 on termination or when its UI is hidden, and
 * unregisters the network callback when the main process terminates. Its companion holds an
 * application-wide coroutine scope on the default dispatcher, whose uncaught exceptions are logged
 * with the coroutine's name rather than rethrown.
 */
package com.calsatra.android.app

import android.app.Application
import android.content.Context
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.calsatra.android.adevent.ContextProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.ProcessHelper

open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // ContextProvider is set up here, before onCreate runs, so code that runs during onCreate
        // can already use it.
        ContextProvider.init(this)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onTerminate() {
        DataStore2.setFront(false)
        // Unregistering happens only in the main process, and a failure is logged instead of
        // thrown so the rest of teardown still runs.
        if (ProcessHelper.isMainProcess(this)) {
            try {
                NetworkHelper.getInstance()
                    .unregisterNetworkCallback(this)
            } catch (e: Exception) {
                LogUtil.logError("ComApp", "Failed to unregister network callback: ${e.message}")
            }
        }
        supervisorJob.cancelChildren()
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_UI_HIDDEN signals that the app's UI has gone to the background; every other
        // trim level leaves the front flag as it is.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            DataStore2.setFront(false)
        }
    }

    companion object {
        // 异常处理器
        private val exceptionHandler: CoroutineExceptionHandler =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    // A coroutine launched without a CoroutineName is logged with null as its
                    // name.
                    LogUtil.logError("ComApp", "Uncaught exception in ${context[CoroutineName]?.name}: ${exception.message}")

                }
            }

        /**
         * The supervisor keeps one failed child from cancelling the others; onTerminate cancels
         * its children, which stops all scope work and leaves the scope usable by a later start in
         * the same process (a host such as Robolectric terminates and recreates the application).
         */
        private val supervisorJob = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.Default + CoroutineName("applicationScope") + exceptionHandler + supervisorJob)


    }
}
