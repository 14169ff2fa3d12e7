/*
 * Gates startup work on a one-shot signal: initializeMainThreadResources passes once through the
 * main dispatcher, then completes the deferred that awaitInit suspends on.
 * signalMainResourcesReady can complete it directly; later calls of either then do nothing.
 */
package com.calsatra.android.startup3

import android.util.Log
import com.galtenor.kxqp.util.LogUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object StartupCallbacks {

    private val mainResourcesReady = CompletableDeferred<Unit>()

    private val initMutex = Mutex()

    suspend fun initializeMainThreadResources() {
        if (mainResourcesReady.isCompleted) return
        initMutex.withLock {
            // Rechecked under the lock so a caller queued behind another does not repeat the
            // main-thread hop.
            if (mainResourcesReady.isCompleted) return@withLock
            try {
                // Pass through the main thread before signalling readiness.
                withContext(Dispatchers.Main) {
                }
                signalMainResourcesReady()
            } catch (e: Exception) {
                Log.e("InitSequencer", "CRITICAL: Failed to initialize main thread resources: $e")
                // Rethrown with the deferred still incomplete, so awaitInit callers keep waiting
                // and a later call can retry.
                throw e
            }
        }
    }

    /** Suspends until the main-thread resources are ready. */
    suspend fun awaitInit() = mainResourcesReady.await()

    fun signalMainResourcesReady() {
        if (!mainResourcesReady.isCompleted) {
            mainResourcesReady.complete(Unit)
            if (LogUtil.isEnabled()) Log.d("InitSequencer", "Main thread resources ready, background threads unblocked")
        }
    }
}
